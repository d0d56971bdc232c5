/*
 * Holds the definition of one table field: key and display names, data type, limits, option list,
 * default value, display and required flags, and a link to the owning TableEntity. The editState
 * string, turned into a list of integers by ConvertUtil, is what isValidState, isDisabled and
 * isNotnull compare against a record's review state to decide whether the field is editable or
 * must be filled. getAddParamQuery fills {name} placeholders from a record's values, and
 * getSelectItemName maps a stored option value to its display name.
 */
package cloud.melvono.entity;

import cloud.melvono.util.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FieldEntity implements Serializable {
	private Integer id;
	private String keyName;
	private String fieldName;
	private String dataType;
	private Integer appType;
	private Integer min;
	private Integer max;
	private boolean barcode;
	private String autoFill;
	public String unit;

	private String foreigner;
	private String addParam;
	private String selectParam;

	private String editState;
	private String viewState;
	private Boolean hidden;
	private Boolean readonly;
	private Boolean notnull;
	private Boolean selectPrompt = false;
	private Boolean continuous = false;
	private Boolean autoLoad = false;
	private Boolean searchEnable = false;
	private boolean expand;
	private String hint;

	/**
	 * Owning table. It may be null, and then isDisabled skips the flow check and goes straight to
	 * the edit-state test.
	 */
	private TableEntity parent = null;
	private CloudJsonObject defvalue;
	/**
	 * Starts as an empty list, so getSelectItemName returns null before any options are set.
	 * setItems replaces the list itself.
	 */
	private List<OptionEntity> items = new ArrayList<OptionEntity>();

	public FieldEntity(TableEntity parent) {
		this.parent = parent;
	}

	/**
	 * Unlike the one-argument constructor, which leaves notnull and readonly null, this one sets
	 * them to false. That lets isNotnull unbox notnull without throwing NullPointerException.
	 */
	public FieldEntity(TableEntity parent, String kn, String fn, String dt) {
		this.parent = parent;
		keyName = kn;
		fieldName = fn;
		this.dataType = dt;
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

	public void setKeyName(String key_name) {
		this.keyName = key_name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String field_name) {
		this.fieldName = field_name;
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

	public void setEditState(String edit_state) {
		this.editState = edit_state;
	}

	public String getViewState() {
		return viewState;
	}

	public void setViewState(String view_state) {
		this.viewState = view_state;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * Review state 0 is always valid. Any other state is valid when it appears in the editState
	 * list or is greater than the list's first entry, and an empty list makes it invalid. A null
	 * argument throws when it is unboxed for the comparison with 0.
	 */
	public boolean isValidState(Integer review_state) {
		if (review_state != 0)
			for (Integer state : ConvertUtil.StringToIntegerList(editState)) {
				if (review_state.equals(state))
					return true;
			}
		else {
			return true;
		}
		List<Integer> states = ConvertUtil.StringToIntegerList(editState);

		// Example: with editState parsed to [2, 3], state 3 matches in the loop, state 5 passes
		// here because 5 > 2, and state 1 fails.
		return (states.size() > 0 && review_state > states.get(0));
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String data_type) {
		this.dataType = data_type;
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

	public boolean getExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	/**
	 * Replaces each {name} in addParam with entity's value for name, or with an empty string when
	 * the map has none. A null addParam gives an empty string, and a '{' with no later '}' is left
	 * as is. Example: "id={pid}&t={type}" with only pid=7 in the map becomes "id=7&t=".
	 */
	public String getAddParamQuery(Map<String, String> entity) {
		String para = addParam;
		if (para != null) {
			int start = para.indexOf("{");
			while (start >= 0) {
				int end = para.indexOf("}", start);
				if (end > start) {
					String add_field = para.substring(start + 1, end);
					String value = entity.get(add_field);
					if (value == null)
						value = "";

					// String.replace swaps every occurrence of this placeholder at once, so a name
					// repeated in addParam is looked up only once.
					para = para.replace(String.format("{%s}", add_field), value);
				}
				// The search resumes just after the current position in the already replaced
				// string, because each replacement changes the string's length.
				start = para.indexOf("{", start + 1);
			}
		} else {
			para = "";
		}
		return para;
	}

	public void setAddParam(String addParam) {
		this.addParam = addParam;
	}

	/**
	 * Returns the text after the first underscore, such as "y_z" from "x_y_z". Without an
	 * underscore, or when foreigner is null, foreigner is returned unchanged.
	 */
	public String getForeignerCloud() {
		if (foreigner != null) {
			int pos = foreigner.indexOf("_");
			if (pos != -1)
				return foreigner.substring(pos + 1);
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
		return notnull;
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

	public String getSelectItemName(String value) {
		for (OptionEntity option : items) {
			if (option.getOptionValue().equals(value))
				return option.getOptionName();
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
	 * A field starts disabled and stays disabled for op "Show". For any other op it is enabled for
	 * the keys review_entity, op_remark and share_entities, when the parent table is not a flow
	 * table, or when review_state is one of the editState values. op and keyName must be non-null.
	 */
	public boolean isDisabled(String op, Integer review_state) {
		boolean result = true;
		if (!op.equals("Show")) {
			if (keyName.equals("review_entity"))
				return false;
			else if (keyName.equals("op_remark"))
				return false;
			else if (keyName.equals("share_entities"))
				return false;

			if (getParent() != null && !getParent().getIsFlow())
				return false;

			for (Integer state : ConvertUtil.StringToIntegerList(editState)) {
				if (state.equals(review_state))
					return false;
			}
		}
		return result;
	}

	/**
	 * True only for a required field whose value is missing. That is the case when entityJson is
	 * null, or when the value is null or empty while the record's review state is in editState.
	 * The state comes from review_state_id and defaults to 1 when that key is absent.
	 */
	public boolean isNotnull(CloudJsonObject entityJson) {
		boolean result = false;
		if (notnull) {
			if (entityJson != null) {
				String value = entityJson.getString(keyName);
				if (value == null || value.equals("")) {
					Integer review_state = 1;
					if (entityJson != null && entityJson.has("review_state_id"))
						review_state = entityJson.getInt("review_state_id");
					for (Integer state : ConvertUtil.StringToIntegerList(editState)) {
						if (state.equals(review_state)) {
							result = true;
							break;
						}
					}
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "FieldEntity [id=" + id + ", keyName=" + keyName + ", fieldName=" + fieldName + ", dataType=" + dataType + ", appType=" + appType + ", min=" + min + ", max=" + max + ", autoFill=" + autoFill + ", foreigner=" + foreigner + ", addParam=" + addParam + ", selectParam=" + selectParam + ", editState=" + editState + ", viewState="
				+ viewState + ", hidden=" + hidden + ", readonly=" + readonly + ", notnull=" + notnull + ", selectPrompt=" + selectPrompt + ", continuous=" + continuous + ", autoLoad=" + autoLoad + ", searchEnable=" + searchEnable + ", parent=" + parent + ", defvalue=" + defvalue + ", items=" + items + "]";
	}
}
