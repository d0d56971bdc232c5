/*
 * Describes one field of a table form: its key, label, data type, limits, select options, and the
 * review states in which it may be edited. The logic methods parse the editState string into a
 * list of integers with ConvertUtil and compare that list with a record's review state.
 * Editability, validity and required-value checks therefore all depend on the same list.
 * getAddParamQuery fills {name} placeholders in addParam from a record map, and the parent
 * TableEntity decides through getIsFlow whether state rules apply at all in isEditable.
 */
package com.fenvevex.cloudapps.entity;

import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldEntity implements Serializable {
    private Integer id;
    private String keyName;
    private String fieldName;
    private boolean barcode;
    private String dataType;
    private Integer appType;
    private Integer min;
    private Integer max;
    private String autoFill;
    private String foreigner;
    private String addParam;
    private String selectParam;
    private String editState;
    private String viewState;
    private String hint;
    private Boolean hidden;
    private Boolean readonly;
    private Boolean notnull;
    private Boolean selectPrompt=false;
    private Boolean continuous=false;
    private Boolean autoLoad=false;
    private Boolean searchEnable=false;
    public String unit;
    private boolean expand;

    /**
     * Owning table; isEditable treats a null parent like a flow table and falls through to the
     * editState check.
     */
    private TableEntity parent = null;

    private CloudJsonObject defvalue;
    /**
     * Starts empty so getSelectItemName can loop without a null check until setItems replaces the
     * list.
     */
    private List<OptionEntity> items = new ArrayList<OptionEntity>();

    public FieldEntity(TableEntity parent) {
        this.parent = parent;
    }

    /**
     * Unlike the one-argument constructor, this one sets notnull and readonly to false; isEditable
     * and ValueIsNeed unbox both.
     */
    public FieldEntity(TableEntity parent, String keyName, String fieldName, String dataType) {
        this.parent = parent;
        this.keyName = keyName;
        this.fieldName = fieldName;
        this.dataType = dataType;
        this.notnull = false;
        this.readonly = false;
    }

    public TableEntity getParent(){
        return parent;
    }

    public void setParent(TableEntity te){
        parent = te;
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

    public String getSelectParam(){
        return selectParam;
    }

    public void setSelectParam(String selectParam){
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

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * State 0 is always valid. Otherwise the state is valid if it appears in the editState list or
     * is greater than the list's first entry, and an empty list makes any non-zero state invalid.
     * For a list [2, 3], state 3 matches, 5 passes because 5 > 2, and 1 fails. The state is
     * unboxed, so it must not be null.
     */
    public boolean isValidState(Integer state) {
        if (state != 0) {
            List<Integer> states = ConvertUtil.StringToIntegerList(editState);
            for (Integer i : states) {
                // Integer values compared with equals.
                if (state.equals(i))
                    return true;
            }
            return states.size() > 0 && state > states.get(0);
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

    public boolean getExpand() {
        return expand;
    }
    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Replaces each {name} in addParam with the map's value for name, or with an empty string when
     * the map lacks it, and returns "" when addParam is null. The search resumes one place after
     * the last brace found, in the text already replaced. Because the loop only runs while the
     * brace index is above 0, a string whose first { is at index 0 is returned unchanged. Example:
     * "a=1&qty={inqty}" with inqty=5 finds { at 8 and } at 14 and yields "a=1&qty=5".
     */
    public String getAddParamQuery(Map<String,String> entity){
        String add_param = addParam;
        if(add_param != null ) {
            int pos1 = add_param.indexOf("{");
            while (pos1 > 0) {//把传入的提单字段，替换成其所对应的实际值。使用{}利用字段。如 inqty=>{inqty}
                int pos2 = add_param.indexOf("}", pos1);
                // A { without a later } is left as it is, and the search moves on.
                if (pos2 > pos1) {
                    String add_field = add_param.substring(pos1 + 1, pos2);
                    String fv = entity.get(add_field);
                    if(fv==null)fv="";
                    add_param = add_param.replace("{" + add_field + "}", fv);
                }
                pos1 = add_param.indexOf("{", pos1 + 1);
            }
        }else{
            add_param = "";
        }

        return add_param;
    }

    public void setAddParam(String addParam) {
        this.addParam = addParam;
    }

    /**
     * Returns the text after the first underscore, so "a_b_c" gives "b_c"; a null value, or one
     * without an underscore, comes back as it is.
     */
    public String getForeignerCloud(){
        if(foreigner!=null) {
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

    //根据取得下拉框值key，对应的选项名称
    public String getSelectItemName(String key) {
        // The first option whose value equals the key wins; the result is null when none match.
        for (OptionEntity item:items) {
            if(item.getOptionValue().equals(key))
                return item.getOptionName();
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
     * Returns false for op "Show" whatever else holds, and true for the three key names below
     * regardless of readonly or state. Otherwise a field that is not readonly is editable outright
     * when its parent is a non-flow table. In a flow table, or with no parent, it is editable only
     * when review_state equals an entry of the editState list. Example: readonly false, flow
     * parent, list [1, 4] and review_state 4 give true. op and keyName must not be null.
     */
    public boolean isEditable(String op,Integer review_state){
        boolean ret = false;
        if(op.equals("Show"))
            ret = false;
        else if(keyName.equals("review_entity"))
            ret = true;
        else if(keyName.equals("op_remark"))
            ret = true;
        else if(keyName.equals("share_entities"))
            ret = true;
        else if(!readonly){
            if(getParent()!=null && !getParent().getIsFlow()){
                ret = true;
            }else {
                List<Integer> states = ConvertUtil.StringToIntegerList(editState);
                for(Integer state:states) {
                    // Same Integer value comparison as in isValidState.
                    if(state.equals(review_state)){
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reports whether a value is still required. This applies only to notnull fields, and then
     * always when entity is null. With an entity, an empty or missing value counts only if the
     * entity's review_state_id, or 1 when it is absent, is in the editState list. Example: notnull
     * true, value "", no review_state_id and list [1, 2] give true; a list of [2] gives false.
     */
    public boolean ValueIsNeed(CloudJsonObject entity){
        boolean ret = false;
        if(notnull){
            if(entity!=null) {
                String value = entity.getString(keyName);
                if(value==null||value.equals("")) {
                    Integer review_state = 1;
                    if(entity!=null && entity.has("review_state_id"))
                        review_state = entity.getInt("review_state_id");
                    List<Integer> states = ConvertUtil.StringToIntegerList(editState);
                    for(Integer state:states) {
                        if(state.equals(review_state)){
                            ret = true;
                            break;
                        }
                    }
                }
            }else{
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "FieldEntity [id=" + id + ", keyName=" + keyName + ", fieldName=" + fieldName + ", dataType=" + dataType
                + ", appType=" + appType + ", min=" + min + ", max=" + max + ", autoFill=" + autoFill + ", foreigner="
                + foreigner + ", addParam=" + addParam + ", selectParam=" + selectParam + ", editState=" + editState
                + ", viewState=" + viewState + ", hidden=" + hidden + ", readonly=" + readonly
                + ", notnull=" + notnull + ", selectPrompt=" + selectPrompt + ", continuous=" + continuous
                + ", autoLoad=" + autoLoad + ", searchEnable=" + searchEnable
                + ", parent=" + parent + ", defvalue=" + defvalue + ", items=" + items + "]";
    }

}
