/*
 * Holds the display data for one list row: a title, two subtitle lines, a notice, an icon and
 * offline, dirty, review and checked flags. Rows are built either from option entities or from
 * JSON rows of a table. LoadPage walks the rows and calls LoadEntity for each one. LoadEntity
 * routes every field value into a display slot chosen by the field's appType number, then reads
 * the row's id and status columns. Items are Serializable.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.text.TextUtils;

import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.OptionEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseListItem implements Serializable {
    private String id;
    private String title;
    /**
     * Subtitles start empty so that LoadEntity can keep appending "name:value " segments to them
     * without null checks.
     */
    private String subtitle1 = "";
    private String subtitle2 = "";
    private String notice;
    private String trip;
    private String icon;
    private String color;
    private boolean offLine;
    private boolean dirty;
    private Integer reviewState;
    private boolean isChecked;

    private int meanViewicon;

    public BaseListItem() {
    }

    /**
     * The id doubles as the title until a title is set.
     */
    public BaseListItem(String id) {
        this.id = id;
        this.title = id;
    }

    public void setId(String key_name) {
        this.id = key_name;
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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Builds one item per option, in input order, with the option value as id and the option name
     * as title; an empty list gives an empty result.
     */
    public static List<BaseListItem> LoadOptions(List<OptionEntity> options) {
        List<BaseListItem> itemList = new ArrayList<>();
        for (OptionEntity entity : options) {
            BaseListItem item = new BaseListItem();
            item.setId(entity.getOptionValue());
            item.setTitle(entity.getOptionName());
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Appends to the caller's list and never clears it, so successive pages build up in one list;
     * a null rows array adds nothing.
     */
    public static void LoadPage(TableEntity table, CloudJsonArray rows, List<BaseListItem> itemList) {

        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                BaseListItem item = LoadEntity(table, rows.getJSONObject(i));
                itemList.add(item);
            }
        }
    }

    private static BaseListItem LoadEntity(TableEntity table, CloudJsonObject row) {
        BaseListItem item = new BaseListItem();

        // Every field with a non-empty appType is visited in table order, so later fields of the
        // same single-valued type (title, notice, icon) overwrite earlier ones.
        for (FieldEntity field : table.getFieldList()) {
            if (field.getAppType() == null || field.getAppType().equals("")) {
                continue;
            }
            String value = row.getString(field.getKeyName());
            if (value == null) {
                // A missing value becomes empty, so a subtitle segment reads "Qty: " rather than
                // "Qty:null ".
                value = "";
            }

            // Address values are stored as three comma-separated parts; only the last part is shown
            if (!TextUtils.isEmpty(value) && TextUtils.equals("address", field.getDataType())) {
                String[] addrValues = value.split(",");
                // For example, "A,B,C" becomes "C"; a value with any other number of commas is
                // kept whole.
                if (addrValues != null && addrValues.length == 3) {

                    value = addrValues[2];
                }
            }
            if (field.getAppType().intValue() == 1) {
                item.setTitle(value);
            } else if (field.getAppType().intValue() == 2) {
                // For example, two type-2 fields "Qty"="5" and "Unit"="kg" give subtitle1 "Qty:5
                // Unit:kg ", including the trailing space.
                String val = field.getFieldName() + ":" + value + " ";
                item.setSubtitle1(item.getSubtitle1() + val);
            } else if (field.getAppType().intValue() == 3) {
                String val = field.getFieldName() + ":" + value + " ";
                item.setSubtitle2(item.getSubtitle2() + val);
            } else if (field.getAppType().intValue() == 4) {
                // For int and numeric fields, the notice is set only when the value converts to
                // non-zero: "3" sets it, while "0" leaves the earlier notice, or null.
                if ((field.getDataType().equals("int")) || (field.getDataType().equals("numeric"))) {
                    Integer num = ConvertUtil.StringToInteger(value);
                    if (num.intValue() != 0) {
                        item.setNotice(value);
                    }
                } else {
                    item.setNotice(value);
                }
            } else if (field.getAppType().intValue() == 5) {
                item.setIcon(value);
            }
        }
        // Falls back to key_name only when no type-1 field ran; a type-1 field with an empty value
        // leaves the title "", not null.
        if (item.getTitle() == null) {
            item.setTitle(row.getString("key_name"));
        }
        // The id always comes from the row's "id" column and is set after the field loop.
        item.setId(row.getString("id"));
        if (row.has("review_state_id")) {
            // Without this column the review state stays null.
            item.setReviewState(row.getInteger("review_state_id", 1));
        }
        if (row.has("_off_line")) {
            item.setOffLine(row.getBoolean("_off_line"));
        }
        if (row.has("_dirty")) {
            // Only exactly 1 marks the item dirty; any other value leaves it false.
            int dirty = row.getInt("_dirty");
            if (dirty == 1) {
                item.setDirty(true);
            }
        }
        return item;
    }

    /**
     * Neither loader fills this value, so it stays 0 unless the setter is called.
     */
    public int getMeanViewicon() {
        return meanViewicon;
    }

    public void setMeanViewicon(int meanViewicon) {
        this.meanViewicon = meanViewicon;
    }

}
