/*
 * Turns one JSON record into a display row, using a table's field definitions to decide which
 * values become the title, subtitles, notice and icon value. LoadEntity fills these, then reads
 * fixed keys for id, review state, offline and dirty flags, and returns this for chaining. The
 * source object is kept so getJsonString can serialize it later. Icon, url, keyname, model and the
 * public fields are set only through setters or direct assignment.
 */
package com.fenvevex.cloudapps.bean;

import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.ConvertUtil;

import java.io.Serializable;

public class CommonEntity implements Serializable {

    private Integer id;
    private String title;
    private String subtitle1;
    private String subtitle2;
    private String notice;
    private String icon;
    private String opicon;
    public Integer teyple;
    public String BigTitle;
    private String iconValue;
    private String reviewState;
    private CloudJsonObject jsonObject;
    private String jsonString;
    /**
     * offLine, isDirty and isShow start false, so a record lacking the matching keys reads false
     * for each.
     */
    private Boolean offLine = false;
    private Boolean isDirty = false;
    private Boolean isShow = false;
    private String keyname;
    private String url;
    private Integer model;

    /**
     * Walks the fields in table order and routes each by appType: 1 title, 2 subtitle1, 3
     * subtitle2, 4 notice, 5 iconValue; other types are ignored. Fields with no appType, a key
     * absent from the object, or a null or empty value are skipped.
     */
    public CommonEntity LoadEntity(TableEntity tableEntity, CloudJsonObject object) {
        this.jsonObject = object;
        for (FieldEntity field : tableEntity.getFieldList()) {
            if (field.getAppType() == null || field.getAppType().equals(""))
                continue;
            if (!object.has(field.getKeyName()))
                continue;
            String value = object.getString(field.getKeyName());
            if (value==null||value.equals(""))
                continue;
            if (field.getAppType() == 1) {
                // A later type-1 field overwrites an earlier one, so the last non-empty title in
                // field order wins.
                this.setTitle(value);
            } else if (field.getAppType() == 2) {
                // Values are appended as "name:value ", e.g. fields Phone=123 then City=Paris give
                // "Phone:123 City:Paris "; because it appends to existing text, loading into an
                // already filled instance extends the subtitle.
                value = field.getFieldName() + ":" + value + " ";
                if (this.getSubtitle1() == null)
                    this.setSubtitle1(value);
                else
                    this.setSubtitle1(this.getSubtitle1() + value);
            } else if (field.getAppType() == 3) {
                value = field.getFieldName() + ":" + value + " ";
                if (this.getSubtitle2() == null)
                    this.setSubtitle2(value);
                else
                    this.setSubtitle2(this.getSubtitle2() + value);
            } else if (field.getAppType() == 4) {
                // For int fields a value converting to 0 is not shown, e.g. "0" is dropped while
                // "3" sets notice "3"; other data types are shown as given.
                if (field.getDataType().equals("int")) {
                    Integer iValue = ConvertUtil.StringToInteger(value);
                    if (iValue != 0)
                        this.setNotice(value);
                } else
                    this.setNotice(value);
            } else if (field.getAppType() == 5) {
                this.setIconValue(value);
            }
        }
        // With no type-1 value present, the record's key_name becomes the title.
        if (this.getTitle() == null)
            this.setTitle(object.getString("key_name"));
        // The "id" key is read unconditionally, unlike the optional keys below.
        this.setId(object.getInt("id"));
        if (object.has("review_state_id"))
            this.setReviewState(object.getString("review_state_id"));
        if (object.has("_off_line"))
            this.setOffLine(object.getBoolean("_off_line"));
        // Only a _dirty value of exactly 1 marks the row dirty; any other value leaves it false.
        if (object.has("_dirty")) {
            int dirty = object.getInt("_dirty");
            if (dirty == 1)
                this.setIsDirty(true);
        }
        return this;
    }

    public Integer getId() {
        return this.id;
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
        // Serializes the stored JSON object rather than the jsonString field, so jsonObject must
        // first be set by LoadEntity or setJsonObject.
        return jsonObject.toString();
    }

    public CloudJsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(CloudJsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public Boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(Boolean isShow) {
        this.isShow = isShow;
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

    public Integer getTeyple() {
        return teyple;
    }

    public void setTeyple(Integer teyple) {
        this.teyple = teyple;
    }

    public Integer getModel() {
        return model;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    @Override
    public String toString() {
        // Lists every field, including the whole stored JSON object.
        return "CommonEntity [id=" + id + ", title=" + title + ", subtitle1="
                + subtitle1 + ", subtitle2=" + subtitle2 + ", notice=" + notice
                + ", icon=" + icon + ", opicon=" + opicon + ", iconValue="
                + iconValue + ", reviewState=" + reviewState + ", jsonObject="
                + jsonObject + ", jsonString=" + jsonString + ", offLine="
                + offLine + ", isDirty=" + isDirty + ", isShow=" + isShow
                + ", keyname=" + keyname + ", url=" + url + ", model=" + model
                + ", teyple=" + teyple + ", BigTitle=" + BigTitle + "]";
    }

}
