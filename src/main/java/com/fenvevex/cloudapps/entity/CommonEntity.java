/*
 * Turns one JSON record into the display fields of a list item. LoadEntity walks the table's field
 * definitions and routes each non-empty value, by its app type, into the title, one of two
 * subtitle lines, a notice or an icon value; it then reads the id, review state and offline and
 * dirty flags. The source JSON is kept so that getJsonString and getJsonObject can return it
 * later. Icon, opicon, keyname, url, model, selection and child items are set only through their
 * setters.
 */
package com.fenvevex.cloudapps.entity;

import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;

import java.io.Serializable;
import java.util.List;

public class CommonEntity implements Serializable  {

    // 实体或目录的ID
    private Integer id;
    // 第一个区 关键字做为标题显示
    private String title;
    // 第二个区 (name, 值1)(name, 值2)
    private String subtitle1;
    private String subtitle2;
    // 第三个区  第一行notice|icon 第二行 opicon
    private String notice;
    private String icon;
    private String opicon;
    // 图标值
    private String iconValue;


    /**
     * Changes and returns this entity instead of building a new one, so calling it twice appends
     * to subtitles already set. Fields run in table order and are skipped when their app type is
     * unset, their key is absent or their value is empty. For app type 1 the last non-empty value
     * wins the title; if none sets it, key_name is used.
     */
    public CommonEntity LoadEntity(TableEntity table, CloudJsonObject jso) {
        jsonObject = jso;
        for (FieldEntity f : table.getFieldList()) {
            if (f.getAppType() == null || f.getAppType().equals(""))
                continue;

            if (!jso.has(f.getKeyName()))
                continue;

            String value = jso.getString(f.getKeyName());
            if (value == null || value.equals(""))
                continue;

            if (f.getAppType() == 1) {
                setTitle(value);
            } else if (f.getAppType() == 2) {
                // Each pair ends with a space: fields Name and Qty with values Box and 3 give
                // "Name:Box Qty:3 ", trailing space included.
                String str = f.getFieldName() + ":" + value + " ";
                if (getSubtitle1() == null)
                    setSubtitle1(str);
                else
                    setSubtitle1(getSubtitle1() + str);
            } else if (f.getAppType() == 3) {
                String str = f.getFieldName() + ":" + value + " ";
                if (getSubtitle2() == null)
                    setSubtitle2(str);
                else
                    setSubtitle2(getSubtitle2() + str);
            } else if (f.getAppType() == 4) {
                // For int fields a value that converts to 0 is not shown, so a zero count leaves
                // the notice unset.
                if (f.getDataType().equals("int")) {
                    Integer v = ConvertUtil.StringToInteger(value);
                    if (v != 0)
                        setNotice(value);
                } else {
                    setNotice(value);
                }
            } else if (f.getAppType() == 5) {
                setIconValue(value);
            }
        }
        if (getTitle() == null)
            setTitle(jso.getString("key_name"));

        // The id is read every time, while the keys below are read only when present.
        setId(jso.getInt("id"));
        if (jso.has("review_state_id"))
            setReviewState(jso.getString("review_state_id"));
        if (jso.has("_off_line"))
            setOffLine(jso.getBoolean("_off_line"));
        if (jso.has("_dirty")) {
            // Only the value 1 marks the entity dirty. Any other value leaves the earlier flag as
            // it was, so a reused instance is never reset to clean here.
            int dirty = jso.getInt("_dirty");
            if (dirty == 1)
                setIsDirty(true);
        }
        return this;
    }

    // 审核状态
    private String reviewState;

    /**
     * Set by LoadEntity or setJsonObject. getJsonString converts this object rather than reading
     * the jsonString field, so one of those two must have run first.
     */
    private CloudJsonObject jsonObject;

    private String jsonString;

    /**
     * Boxed flags start as false, so they unbox to false before LoadEntity or a setter runs.
     */
    private Boolean offLine = false; // 是否离线状态
    private Boolean isDirty = false; // 是否 已修改未上传状态
    private Boolean selected = false;
    // 头像keyname属性
    private String keyname;
    // 用户头像url
    private String url;
    private Integer model;



    // 子列表数据
    private List<CommonEntity> items;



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

    //    在联系人里，设置ActionsItem用的图标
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
        return jsonObject.toString();
    }
    public CloudJsonObject getJsonObject(){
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

    /**
     * Prints every field, including the whole JSON object, so large records produce long output.
     */
    @Override
    public String toString() {
        return "CommonEntity [id=" + id + ", title=" + title + ", subtitle1=" + subtitle1 + ", subtitle2=" + subtitle2 + ", notice="
                + notice + ", icon=" + icon + ", opicon=" + opicon + ", iconValue=" + iconValue
                + ", reviewState=" + reviewState + ", jsonObject=" + jsonObject + ", jsonString=" + jsonString
                + ", offLine=" + offLine + ", isDirty=" + isDirty + ", selected=" + selected + ", keyname=" + keyname + ", url=" + url + ", model="
                + model + "]";
    }

}
