/*
 * Builds a serializable display row from one JSON record, guided by a table definition. LoadEntity
 * walks the table's fields and sends each non-empty value, by its app type, into the title, one of
 * two subtitle lines, a notice or an icon value. It then reads the id, review state, off-line flag
 * and dirty flag straight from the record. The record itself is kept, and getJsonString renders it
 * back to text. The other fields are plain properties set by callers; selected, offLine and
 * isDirty start false.
 */
package cloud.melvono.entity;

import cloud.melvono.util.ConvertUtil;

import java.io.Serializable;
import java.util.List;

/**
 * CommonEntity 基本实体类
 */
public class CommonEntity implements Serializable {

    private Integer id;
    private String title;
    private String subtitle1;
    private String subtitle2;
    private String notice;
    private String icon;
    private String opicon;
    private String iconValue;
    private String reviewState;
    /**
     * Set by LoadEntity or setJsonObject; getJsonString needs it to be set first.
     */
    private CloudJsonObject jsonObject;
    private String jsonString;
    private Boolean offLine = false;
    private Boolean isDirty = false;

    private Boolean selected = false;

    private String keyname;
    private String url;
    private Integer model;

    private List<CommonEntity> items;

    /**
     * Subtitles are appended to, so calling this twice on the same instance adds the second
     * record's values after the first's.
     */
    public CommonEntity LoadEntity(TableEntity table, CloudJsonObject obj) {

        jsonObject = obj;
        for (FieldEntity field : table.getFieldList()) {
            // A field with no app type takes no part in the display mapping.
            if (field.getAppType() == null || field.getAppType().equals("")) {
                continue;
            }
            String value = "";
            if (obj.has(field.getKeyName())) {
                // Missing keys are skipped by has and empty strings by the next check, so an empty
                // value never overwrites a line or adds to one.
                value = obj.getString(field.getKeyName());
                if (value == null || value.equals(""))
                    continue;

                if (field.getAppType() == 1) {//标题
                    setTitle(value);
                } else if (field.getAppType() == 2) {//描述1
                    // Each value is added as "name:value " with a trailing space; fields Name=Tom
                    // and City=Oslo, in that order, give "Name:Tom City:Oslo ".
                    String item = field.getFieldName() + ":" + value + " ";
                    if (getSubtitle1() == null) {
                        setSubtitle1(item);
                    } else {
                        setSubtitle1(getSubtitle1() + item);
                    }
                } else if (field.getAppType() == 3) {//描述2
                    String item = field.getFieldName() + ":" + value + " ";
                    if (getSubtitle2() == null) {
                        setSubtitle2(item);
                    } else {
                        setSubtitle2(getSubtitle2() + item);
                    }
                } else if (field.getAppType() == 4) {//消息提醒
                    // For int fields a value of 0 leaves the notice unset, so "0" shows nothing
                    // while "3" sets the notice to "3". Other data types set the notice whenever
                    // the value is non-empty.
                    if (field.getDataType().equals("int")) {
                        Integer n = ConvertUtil.StringToInteger(value);
                        if (n != 0)
                            setNotice(value);
                    } else
                        setNotice(value);

                } else if (field.getAppType() == 5) {//图标值
                    setIconValue(value);
                }
            }
        }

        // With no title-type value, the record's key_name is used; getString gives null if that
        // key is absent too.
        if (getTitle() == null) {
            setTitle(obj.getString("key_name"));
        }
        // getInt returns 0 when the record has no id.
        setId(obj.getInt("id"));
        if (obj.has("review_state_id")) {
            setReviewState(obj.getString("review_state_id"));
        }

        if (obj.has("_off_line")) {
            setOffLine(obj.getBoolean("_off_line"));
        }
        if (obj.has("_dirty")) {
            int dirty = obj.getInt("_dirty");
            // Only the value 1 marks the entity dirty; any other value leaves the flag as it was.
            if (dirty == 1) {
                setIsDirty(true);
            }
        }
        return this;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(Boolean isDirty) {
        this.isDirty = isDirty;
    }

    public Boolean getOffLine() {
        return offLine;
    }

    public void setOffLine(Boolean offLine) {
        this.offLine = offLine;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle1() {
        return subtitle1;
    }

    public void setSubtitle1(String subtitle1) {
        this.subtitle1 = subtitle1;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconValue() {
        return iconValue;
    }

    public void setIconValue(String iconValue) {
        this.iconValue = iconValue;
    }

    public String getOpicon() {
        return opicon;
    }

    public void setOpicon(String opicon) {
        this.opicon = opicon;
    }


    public String getReviewState() {
        return reviewState;
    }

    public void setReviewState(String reviewState) {
        this.reviewState = reviewState;
    }

    public String getJsonString() {
        // Renders the stored record object, not the jsonString field.
        return jsonObject.toString();
    }

    public CloudJsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(CloudJsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }


    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public void setItems(List<CommonEntity> items) {
        this.items = items;
    }

    public List<CommonEntity> getItems() {

        return items;
    }

    @Override
    public String toString() {
        return "CommonEntity [id=" + id + ", title=" + title + ", subtitle1=" + subtitle1 + ", subtitle2=" + subtitle2
                + ", notice=" + notice + ", icon=" + icon + ", opicon=" + opicon + ", iconValue=" + iconValue
                + ", reviewState=" + reviewState + ", jsonObject=" + jsonObject + ", jsonString=" + jsonString
                + ", offLine=" + offLine + ", isDirty=" + isDirty + ", selected=" + selected + ", keyname="
                + keyname + ", url=" + url + ", model=" + model + "]";
    }


}
