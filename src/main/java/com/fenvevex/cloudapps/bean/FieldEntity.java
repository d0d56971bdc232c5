/*
 * Describes one column of a TableEntity form: its key, label, type, length limits, flags, options
 * and workflow states, plus the rules for visibility, editability and required input. Those rules
 * share one pattern. A review_state_id is read from a CloudJsonObject, defaulting to 1. It is then
 * checked against editState, which ConvertUtil parses into a list of integers. CanEdit also asks
 * the parent table whether it is a flow table. getAddParamQuery and getForeignerCloud derive
 * strings from addParam and foreigner.
 */
package com.fenvevex.cloudapps.bean;

import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldEntity implements Serializable {
	private Integer id;
	private String keyName;
	private String fieldName;
	private String dataType;                // 字段类型
	private Integer appType;                // 特定类型
	private Integer min;                    // 字符串最小长度
	private Integer max;                    // 字符串最大长度

	private String autoFill;                // 自动填入字段名
	private String foreigner;                // 外键关联（Cloud）
	private String addParam;                // 进入关联应用时的参数，
	// 键名用｛｝括起，在应用读取时将键值填入
	private String selectParam;                // 查询表时的限制条件
	private String editState;                // 编辑字段的有效流程状态，仅在实体编辑状态时有效，
	// 状态为[ReviewColumn]
	private String viewState;                // 查看字段的有效流程状态，仅在实体查看状态时有效，
	// 状态为[ReviewColumn]
	private boolean barcode;                // 是否二维码字段
	private Boolean hidden;                    // 是否隐藏字段
	private Boolean readonly;                // 是否只读不可编辑
	private Boolean notnull;                // 是否不允许空值
	private Boolean selectPrompt = false;       // 是否可选值
	private Boolean continuous = false;        // 是否连续编辑显示
	private Boolean autoLoad = false;
	private Boolean searchEnable = false;      // 是否搜索字段
	/**
	 * Back-reference set by both constructors; CanEdit reads its isFlow flag, and with a null
	 * parent CanEdit falls through to the state check.
	 */
	private TableEntity parent = null;        // 自引用，上层表
	private CloudJsonObject defvalue = new CloudJsonObject();        // 默认值

	/**
	 * Searched in order by getSelectItemName; each option's value must be non-null there.
	 */
	private List<OptionEntity> items = new ArrayList<>();        // 下拉项目

	/**
	 * Leaves notnull, readonly and hidden null, so readonly and notnull must be set before CanEdit
	 * or ValueIsNeed is called.
	 */
	public FieldEntity(TableEntity parent) {
		super();
		this.parent = parent;
	}

	/**
	 * Sets notnull and readonly to false, so the Boolean unboxing in CanEdit and ValueIsNeed has
	 * values to read.
	 */
	public FieldEntity(TableEntity parent, String keyName, String fieldName, String dataType) {
		this.parent = parent;
		this.keyName = keyName;
		this.fieldName = fieldName;
		this.dataType = dataType;
		this.notnull = false;
		this.readonly = false;
	}

	public TableEntity getParent() {
		return parent;
	}

	public void setParent(TableEntity parent) {
		this.parent = parent;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isBarcode() {
		return barcode;
	}

	public void setBarcode(boolean barcode) {
		this.barcode = barcode;
	}

	public String getSelectParam() {
		return selectParam;
	}

	public void setSelectParam(String selectParam) {
		this.selectParam = selectParam;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public String getEditState() {
		return editState;
	}

	public void setEditState(String editState) {
		this.editState = editState;
	}

	public String getViewState() {
		return viewState;
	}

	public void setViewState(String viewState) {
		this.viewState = viewState;
	}

	/**
	 * Reads editState even though it decides visibility. State 0 always passes; any other state
	 * passes when it is listed or lies beyond the first listed state. With editState "2,3", state
	 * 3 passes by listing, 5 passes because 5 > 2, and 1 fails.
	 */
	public boolean isValidState(CloudJsonObject entity_work_state) {
		Integer review_state_id = 1;
		if (entity_work_state != null) {
			review_state_id = entity_work_state.getInt("review_state_id");
		}
		if (review_state_id != 0) {
			List<Integer> states = ConvertUtil.StringToIntegerList(editState);
			boolean is_show = false;
			for (Integer state : states) {
				// Integer is compared to Integer by value with equals.
				if (review_state_id.equals(state)) {
					is_show = true;
					break;
				}
			}
			// Fallback for states after editing: an empty list never passes here, and the
			// comparison uses only the first listed state, not the largest.
			if (!is_show) {
				// 非编辑状态，是否可以查看
				if (states.size() > 0 && review_state_id > states.get(0)) {
					is_show = true;
				} else {
					is_show = false;
				}
			}
			return is_show;
		} else {
			return true;
		}
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Boolean getAutoLoad() {
		return autoLoad;
	}

	public void setAutoLoad(Boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public String getAddParam() {
		return addParam;
	}

	/**
	 * Fills each {name} placeholder in addParam from default_value, using an empty string for
	 * absent keys; String.replace swaps every copy of that placeholder at once. Example:
	 * "a={x}&b={y}" with {x=1} gives "a=1&b=". Returns "" when addParam is null.
	 */
	public String getAddParamQuery(Map<String, String> default_value) {
		String _add_param = addParam;
		if (_add_param != null) {
			int start = _add_param.indexOf("{");
			while (start > 0) {
				int end = _add_param.indexOf("}", start);
				// A '{' with no later '}' is left in place, and the scan moves on to the next '{'.
				if (end > start) {
					String add_field = _add_param.substring(start + 1, end);
					String v = default_value.get(add_field);
					if (v == null) {
						v = "";
					}
					_add_param = _add_param.replace("{" + add_field
							+ "}", v);
				}
				// Resumes after the current position because the replacement text now occupies it.
				start = _add_param.indexOf("{", start + 1);
			}
			return _add_param;
		}
		return "";
	}

	public void setAddParam(String addParam) {
		this.addParam = addParam;
	}

	/**
	 * Returns foreigner after its first underscore, so "crm_customer" yields "customer". A value
	 * without an underscore, or null, is returned unchanged. TableEntity.getParentField matches
	 * parent tables against this result.
	 */
	public String getForeignerCloud() {
		// 取第一个"_"之后的部分
		if (foreigner != null) {
			int pos = foreigner.indexOf("_");
			if (pos != -1) {
				return foreigner.substring(pos + 1);
			}
		}
		return foreigner;
	}

	public void setForeigner(String foreigner) {
		this.foreigner = foreigner;
	}

	public Integer getAppType() {
		return appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	public String getAutoFill() {
		return autoFill;
	}

	public void setAutoFill(String autoFill) {
		this.autoFill = autoFill;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public Boolean getReadonly() {
		return readonly;
	}

	public void setReadonly(Boolean readonly) {
		this.readonly = readonly;
	}

	public Boolean getNotnull() {
		return this.notnull;
	}

	public void setNotnull(Boolean notnull) {
		this.notnull = notnull;
	}

	public Boolean getContinuous() {
		return continuous;
	}

	public void setContinuous(Boolean continuous) {
		this.continuous = continuous;
	}

	public List<OptionEntity> getItems() {
		return items;
	}

	public void setItems(List<OptionEntity> items) {
		this.items = items;
	}

	/**
	 * The first option whose value equals the argument wins; null when no option matches or items
	 * is empty.
	 */
	public String getSelectItemName(String value) {
		for (OptionEntity item : items) {
			if (item.getOptionValue().equals(value)) {
				return item.getOptionName();
			}
		}
		return null;
	}

	public CloudJsonObject getDefvalue() {
		return defvalue;
	}

	public void setDefvalue(CloudJsonObject defvalue) {
		this.defvalue = defvalue;
	}
	
	public Boolean getSearchEnable() {
      return searchEnable;
  }
  
  public void setSearchEnable(Boolean searchEnable) {
      this.searchEnable = searchEnable;
  }

  public Boolean getSelectPrompt() {
	      return selectPrompt;
	  }

	public void setSelectPrompt(Boolean selectPrompt) {
	     this.selectPrompt = selectPrompt;
	}
	/**
	 * 判断字段是否可编辑
	 */
	public boolean CanEdit(String action, CloudJsonObject entity_work_state) {
		// Checks run in a fixed order: Show refuses, readonly refuses, a non-flow parent allows,
		// and only then must the current review state appear in editState. With editState "1,2",
		// state 2 allows and state 3 refuses.
		if (action.equals("Show")) {
			return false;
		}
		// Unboxes readonly, so it must be non-null here.
		if (this.readonly) {
			// 只读
			return false;
		}
		TableEntity f_table = this.getParent();
		if (f_table != null && !f_table.getIsFlow()) {
			// 表不是工作流表，字段可编辑
			return true;
		}
		// Default state 1 applies when no work state is given or it lacks review_state_id.
		Integer review_state_id = 1;
		if (entity_work_state != null ) {
			if(entity_work_state.has("review_state_id"))
			review_state_id = entity_work_state.getInt("review_state_id");
		}
		List<Integer> lst_edit = ConvertUtil.StringToIntegerList(editState);
		for (Integer edit_state : lst_edit) {
			if (review_state_id.equals(edit_state)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether a required field still needs a value. It returns false when notnull is false
	 * or the record already holds a non-empty string under keyName. It returns true only if the
	 * current state (default 1) is listed in editState. Unlike isValidState, there is no
	 * later-state fallback.
	 */
	public boolean ValueIsNeed(CloudJsonObject o) {
		if (this.notnull) {
			if (o != null) {
				String value = o.getString(this.keyName);
				if (value != null && !value.equals("")) {
					return false;
				}
			}
			Integer review_state_id = 1;
			if (o != null) {
				if(o.has("review_state_id")){
					review_state_id = o.getInt("review_state_id");
				}
			}
			List<Integer> lst_edit = ConvertUtil
					.StringToIntegerList(this.editState);
			for (Integer edit_state : lst_edit) {
				if (review_state_id.equals(edit_state)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "FieldEntity [id=" + id + ", keyName=" + keyName
				+ ", fieldName=" + fieldName + ", dataType=" + dataType
				+ ", appType=" + appType + ", min=" + min + ", max=" + max
				+ ", autoFill=" + autoFill + ", foreigner=" + foreigner
				+ ", addParam=" + addParam + ", selectParam=" + selectParam
				+ ", editState=" + editState + ", viewState=" + viewState
				+ ", hidden=" + hidden + ", readonly=" + readonly
				+ ", notnull=" + notnull + ", selectPrompt=" + selectPrompt
				+ ", continuous=" + continuous + ", autoLoad=" + autoLoad
				+ ", searchEnable=" + searchEnable + ", parent=" + parent
				+ ", defvalue=" + defvalue
				+ ", items=" + items + "]";
	}
	

}
