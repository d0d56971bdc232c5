/*
 * Holds the display text of one list row (title, two subtitles, notice, icon) plus review state
 * and status flags, and builds rows either from option entities or from a page of JSON records.
 * LoadPage walks a JSON array and hands each record to LoadEntity. LoadEntity fills the text slots
 * by each field's app type from the table description, then reads id, department and flags from
 * fixed keys. The raw record stays on the item through setJson, so callers can still read fields
 * that are not shown.
 */
package cloud.melvono.xui.widget.list;

import android.text.TextUtils;

import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.OptionEntity;
import cloud.melvono.entity.TableEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseListItem implements Serializable {
	private String title;//主标题
	/**
	 * Both subtitles start as empty strings so LoadEntity can append "name:value " pairs without
	 * producing a "null" prefix.
	 */
	private String subtitle1 ="";//副标题
	private String subtitle2 ="";//副标题
	private String icon;//图标
	private String color;//颜色
	private String notice;
	private String trip;
	/**
	 * 审批状态流程id
	 */
	private Integer reviewState;
	private CloudJsonObject json;
	private String id;
	private boolean dirty;
    private boolean isChecked;

    public int getMeanViewicon() {
        return meanViewicon;
    }

    public void setMeanViewicon(int meanViewicon) {
        this.meanViewicon = meanViewicon;
    }

    private int meanViewicon;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private boolean offLine;
	private String department_entity; //单据所有者所属部门

	public BaseListItem(){
		
	}
	
	/**
	 * The same string serves as both id and title, so a row built this way is identified by its
	 * label.
	 */
	public BaseListItem(String title){
		this.id = title;
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void setSubtitle1(String subtitle1) {
		this.subtitle1 = subtitle1;
	}

	public String getSubtitle1() {
		return subtitle1;
	}

	public void setSubtitle2(String subtitle2) {
		this.subtitle2 = subtitle2;
	}

	public String getSubtitle2() {
		return subtitle2;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getNotice() {
		return notice;
	}
	
	public String getTrip() {
		return trip;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}
	
	public String getColor() {
		return color;
	}

	public void setReviewState(Integer reviewState) {
		this.reviewState = reviewState;
	}

	public Integer getReviewState() {
		return reviewState;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setOffLine(boolean offLine) {
		this.offLine = offLine;
	}

	public boolean isOffLine() {
		return offLine;
	}

    public void setDepartment_entity(String department_entity) {
        this.department_entity = department_entity;
    }

    public String getDepartment_entity() {
        return department_entity;

    }

	/**
	 * Makes one row per option, with the option value as id and the option name as title; an empty
	 * list gives an empty result.
	 */
	public static List<BaseListItem> LoadOptions(List<OptionEntity> options){
		List<BaseListItem> list = new ArrayList<BaseListItem>();
		for(OptionEntity option :options){ 
			BaseListItem item = new BaseListItem();
			item.setId(option.getOptionValue());
			item.setTitle(option.getOptionName());
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Appends to the caller's list rather than replacing it, so pages can be added one after
	 * another; null data leaves the list untouched.
	 */
	public static void LoadPage(TableEntity table ,CloudJsonArray data, List<BaseListItem> itemList){
		if(data!=null){
			for(int i=0;i<data.length();i++){
				BaseListItem item =  LoadEntity(table, data.getJSONObject(i));
				itemList.add(item);
			}
		}
	}
	// 加载实体
	private static BaseListItem LoadEntity(TableEntity table,
			CloudJsonObject data) {
		BaseListItem item = new BaseListItem();
		item.setJson(data);
		// Fields without an app type are not shown in the row and are skipped.
		for (FieldEntity field : table.getFieldList()) {
			if (field.getAppType() == null || field.getAppType().equals("")) {
				continue;
			}
			String value =  data.getString(field.getKeyName());
			// A missing key becomes an empty string, so the slot still gets text (for subtitles,
			// "name: ").
			if(value==null) {
				value="";
			}
			if(!TextUtils.isEmpty(value)){
				// For address fields with exactly three comma-separated parts only the last part
				// is kept, e.g. "A,B,C" becomes "C"; any other number of parts keeps the whole
				// string.
				if(TextUtils.equals("address",field.getDataType())){
					String [] values = value.split(",");
					if(values!=null&&values.length==3){
						value = values[2];
					}
				}
			}
			// Type 1 sets the title (a later type-1 field overwrites an earlier one), 2 and 3
			// append to the first or second subtitle, 4 sets the notice, 5 the icon, and other
			// types are ignored. Example: type-2 fields Owner=Li and Qty=3 give subtitle1
			// "Owner:Li Qty:3 ".
			if (field.getAppType() == 1) {
				item.setTitle(value);
			} else if (field.getAppType() == 2) {
				String word = field.getFieldName() + ":" + value+" ";
				item.setSubtitle1(item.getSubtitle1()+word);
			} else if (field.getAppType() == 3) {
				String word = field.getFieldName() + ":" + value+" ";
				item.setSubtitle2(item.getSubtitle2() +word);
			} else if (field.getAppType() == 4) {
				item.setNotice(value);
			} else if (field.getAppType() == 5) {
				item.setIcon(value);
			}
		}
		// The fallback title from "key_name" applies only when no type-1 field set one; an empty
		// type-1 value still counts as set.
		if(item.getTitle()==null) {
			item.setTitle(data.getString( "key_name"));
		}
		item.setId(data.getString("id"));
		item.setDepartment_entity(data.getString("department_entity"));


		// Read only when the key is present, so a record without it leaves the review state null.
		if (data.has("review_state_id")) {
			item.setReviewState(data.getInteger("review_state_id",1));
		}
		if (data.has("_off_line")) {
			item.setOffLine(data.getBoolean( "_off_line"));
		}
		// Only a "_dirty" value of exactly 1 marks the item dirty; any other value leaves it
		// false.
		if (data.has("_dirty")) {
			int state = data.getInt("_dirty");
			if (state == 1) {
				item.setDirty(true);
			}
		}
		return item;
	}
    public void setJson(CloudJsonObject json) {
        this.json = json;
    }

    public CloudJsonObject getJson() {
        return json;
    }


}
