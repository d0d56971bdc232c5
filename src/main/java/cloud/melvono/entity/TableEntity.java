/*
 * Holds one module's definition: its fields, workflow states, actions, subtables and add-actions,
 * plus display flags that start with fixed defaults. Lookup methods walk these lists in order and
 * return the first match, or null when nothing matches. The permission checks read either the
 * table-wide action list or a state's own action list, with "*" as the fallback state for
 * deletion. A key name may carry a bracket suffix such as cloud[1], which getRealName and
 * getParentField strip before comparing. The lists start empty, and each setter stores the
 * caller's list or map as given.
 */
package cloud.melvono.entity;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableEntity implements Serializable {
    private Integer id;
    private String keyName;
    private String tableName;
    private FieldEntity iconField;
    private String iconCloud;
    private String viewField;
    /**
     * showToolbar and canModify unbox the Boolean flags, so none of them may be set to null.
     */
    private Boolean isFlow =false;
    private Boolean autoLoad=false;
    private Boolean inlined=true;
    private Boolean continuous=true;
    private Boolean showAttach=false;
    private Boolean showOpRecord=true;
    private Boolean needGps=false;
    private Boolean offLine =false;
    private Boolean autoHint=true;
    /**
     * Only setDirty changes this flag; no method in this class sets it on its own.
     */
    private Boolean dirty = false;
    private boolean tab;
    private List<FieldEntity> fieldList = new ArrayList<>();
    private List<StateEntity> stateList = new ArrayList<>();
    private List<ActionEntity> actionList = new ArrayList<>();
    private List<SubtableEntity> subtableList = new ArrayList<>();
    private List<ActionEntity> addList = new ArrayList<>();
    private Map<String,String> viewList = new HashMap<>();
    /**
     * Reads the "_subcounts" object of a row and returns the entry for subname, or 0 when the row,
     * the object or the entry is absent. For example, {"_subcounts":{"items":3}} gives 3 for
     * "items" and 0 for "notes".
     */
    public static Integer getSubtableCount(CloudJsonObject rowJson,String subname){
        if (rowJson==null) return 0;
        CloudJsonObject sub_json = rowJson.getJSONObject("_subcounts");
        if (sub_json==null) return 0;
        Integer sub_count = sub_json.getInt(subname);
        if (sub_count==null) return 0;
        return sub_count;
    }
    public boolean isTab() {
        return tab;
    }

    public void setTab(boolean tab) {
        this.tab = tab;
    }

    public Integer getId() {
        return id;
    }

    // 设置ID
    public void setId(Integer id) {
        this.id = id;
    }

    // 返回Cloud的名字，这里有可能会带有[]的符号，例如cloud[1]
    public String getKeyName() {
        return keyName;
    }

    // 设置Cloud的名字
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    // 返回模块的名字
    public String getTableName() {
        return tableName;
    }

    // 设置模块的名字
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getOffLine() {
        return offLine;
    }

    public void setOffLine(Boolean offLine) {
        this.offLine = offLine;
    }

    public Boolean getNeedGps() {
        return needGps;
    }

    public void setNeedGps(Boolean needGps) {
        this.needGps = needGps;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    // 是否被更改过
    public boolean isDirty() {
        return dirty;
    }
    // 返回去除掉[]以后的cloud 字符串
    public String getRealName() {
        // Cuts the key name at the first '[', so "cloud[1]" becomes "cloud"; a name with no
        // bracket, or a null name, comes back unchanged.
        if (keyName!=null && keyName.contains("[")) {
            return keyName.substring(0, keyName.indexOf("["));
        }
        return keyName;
    }

    public FieldEntity getIconField() {
        return iconField;
    }

    public void setIconField(FieldEntity iconField) {
        this.iconField = iconField;
    }

    public String getIconCloud() {
        return iconCloud;
    }

    public void setIconCloud(String iconCloud) {
        this.iconCloud = iconCloud;
    }

    public Boolean getAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(Boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public Boolean getInlined() {
        return inlined;
    }

    public void setInlined(Boolean inlined) {
        this.inlined = inlined;
    }

    public Boolean getAutoHint() {
        return autoHint;
    }

    public void setAutoHint(Boolean autoHint) {
        this.autoHint = autoHint;
    }

    public Boolean getContinuous() {
        return continuous;
    }

    public void setContinuous(Boolean continuous) {
        this.continuous = continuous;
    }







    // 返回定义的字段列表
    public List<FieldEntity> getFieldList() {
        return fieldList;
    }

    // 设置字段列表
    public void setFieldList(List<FieldEntity> fieldList) {
        this.fieldList = fieldList;
    }

    // 获取动作列表
    public List<ActionEntity> getActionList() {
        return actionList;
    }

    // 获取一种状态下的独立动作列表
    public List<ActionEntity> getActionList(Integer state_id) {
        // Matches states by comparing their string value with state_id.toString(), so state_id
        // must not be null; returns the first matching state's own action list, or null when no
        // state matches.
        for (StateEntity state:stateList){
            if (state.getValue().equals(state_id.toString())){
                return state.getActionList();
            }
        }
        return null;
    }


    public void setActionList(List<ActionEntity> actionList) {
        this.actionList = actionList;
    }

    public List<SubtableEntity> getSubtableList() {
        return subtableList;
    }

    public void setSubtableList(List<SubtableEntity> subtableList) {
        this.subtableList = subtableList;
    }

    public Boolean getIsFlow() {
        return isFlow;
    }

    public void setIsFlow(Boolean isFlow) {
        this.isFlow = isFlow;
    }

    public String getViewField() {
        return viewField;
    }

    public void setViewField(String viewField) {
        this.viewField = viewField;
    }


    public Map<String, String> getViewList() {
        return viewList;
    }

    public void setViewList(Map<String, String> viewList) {
        this.viewList = viewList;
    }

    public Boolean getShowAttach() {
        return showAttach;
    }

    public void setShowAttach(Boolean showAttach) {
        this.showAttach = showAttach;
    }

    public Boolean getShowOpRecord() {
        return showOpRecord;
    }

    public void setShowOpRecord(Boolean showOpRecord) {
        this.showOpRecord = showOpRecord;
    }

    public StateEntity getStateByValue(String value){
        // State values are compared as strings; canDelete also uses this to look up the "*" state.
        for (StateEntity state:stateList){
            if (state.getValue().equals(value)) return state;
        }
        return null;
    }
    public CharSequence[] getAddItems(){
        List<String> items = new ArrayList<String>();
        // Returns the key names of the add-actions in addList order, as a String array typed as
        // CharSequence[].
        for (ActionEntity action:addList){
            items.add(action.getKeyName());
        }
        return items.toArray(new String[0]);
    }
    public CharSequence[] getSelectItems(){
        List<String> items = new ArrayList<String>();
        // The fixed "query records" entry takes index 0, so index i in the result maps to
        // addList.get(i - 1); an addList of [A, B] gives ["查询纪录", "A", "B"].
        items.add("查询纪录");
        for (ActionEntity action:addList){
            items.add(action.getKeyName());
        }
        return items.toArray(new String[0]);
    }
    public List<ActionEntity> getAddList() {
        return addList;
    }

    public void setAddList(List<ActionEntity> addList) {
        this.addList = addList;
    }
    public boolean hasModify(){
        // Checks only whether some action carries the "modify" parameter; states and flow mode are
        // ignored here, unlike canModify.
        for (ActionEntity action:actionList){
            if (action.getActionParam().equals("modify")){
                return true;
            }
        }
        return false;
    }
    public Boolean showToolbar(){
        // The toolbar is hidden when it would have nothing to show, and also whenever the table is
        // inlined; with the default flags (inlined true) it stays hidden.
        if (!showAttach && !showOpRecord && getSubtableList().size()==0){
            return false;
        }
        if (inlined) {
            return false;
        }
        return true;
    }
    public FieldEntity getParentField(String pcloud) {
        // Only "entity" fields can match, and each one is tested against both the full parent name
        // and its bracket-free form. For "order[2]", a field whose foreign cloud is "order[2]" or
        // "order" is returned, taking whichever comes first in the field list.
        if (pcloud==null) return null;
        String real_pcloud = null;
        if (pcloud.contains("[")){
            real_pcloud = pcloud.substring(0,pcloud.indexOf("["));
        }
        for (FieldEntity field:getFieldList()){
            if (field.getDataType().equals("entity")){
                if (field.getForeignerCloud().equals(pcloud)) return field;
                if (real_pcloud!=null && field.getForeignerCloud().equals(real_pcloud)) return field;
            }
        }
        return null;
    }
    /**
     * 根据id获取指定field
     * @param id:要获取的field的id
     * @return 符合条件的field
     */
    public FieldEntity getFieldById(Integer id) {
        FieldEntity result = null;
        for (FieldEntity field : this.getFieldList()) {
            if (field.getId() == id) {
                result = field;
                break;
            }
        }
        return result;
    }

    /**
     * 根据名字获取指定field
     *
     * @param key_name:要获取的field的名字
     * @return 符合条件的field
     */
    public FieldEntity getFieldByName(String key_name) {
        FieldEntity result = null;
        for (FieldEntity field : this.getFieldList()) {
            // Returns the first field whose key name equals key_name, or null when none does.
            if (field.getKeyName().equals(key_name)) {
                result = field;
                break;
            }
        }
        return result;
    }
    public FieldEntity GetAddressField(){
        // Returns the first field of data type "address", or null when none exists.
        for (FieldEntity field:getFieldList()){
            if (field.getDataType().equals("address")){
                return field;
            }
        }
        return null;
    }
    public Boolean CanAdd() {
        // True as soon as any action has the "add" parameter.
        for (ActionEntity action:getActionList()){
            if (action.getActionParam().equals("add")) return true;
        }
        return false;
    }
    public Boolean canModify(Integer state){
        // Only the first "modify" action decides the result. A null state or a non-flow table
        // allows modification; otherwise validState is tested with String.contains, so state 2
        // passes for "1,2,3".
        for (ActionEntity action:getActionList()){
            if (action.getActionParam().equals("modify")){
                if (state==null) return true;
                if (!isFlow) return true;
                if (action.getValidState().contains(state.toString())) return true;
                return false;
            }
        }
        return false;
    }
    public Boolean canDelete(Integer stateId){
        // stateId must not be null. An unknown state returns false at once, so the "*" fallback
        // below applies only to states that exist but have no "del" action.
        StateEntity state = this.getStateByValue(stateId.toString());
        if (state == null) {
            return false;
        }
        ActionEntity actionEntity = state.getActionByName("del");
        if (actionEntity == null) {
            // 如果该状态没有指定删除权限，则根据*号的删除权限来判断
            state = this.getStateByValue("*");
            if (state != null && state.getActionByName("del") != null) {
                return true;
            }
            return false;
        }
        return true;
    }
    public Boolean canReview(Integer state){
        if (state==null) return false;
        // Unlike canModify, every "review" action is checked, and any one whose validState
        // contains the state allows review; a null state is refused.
        for (ActionEntity action:getActionList()){
            if (action.getActionParam().equals("review")){
                if (action.getValidState().contains(state.toString())) return true;
            }
        }
        return false;
    }
    public Boolean NeedHandler(String op,Integer state) {
        // Non-flow tables and the "Show" operation never need a handler. Otherwise the answer is
        // true unless a matching action exists with rightMode other than 1: on a flow table, op
        // "Modify" gives true for rightMode 1, false for rightMode 0, and true when no action
        // matches.
        if (!isFlow) return false;
        if ("Show".equals(op)) return false;
        ActionEntity action = this.getAction(op, state);
        if (action!=null && action.getRightMode()!=1) return false;
        return true;
    }
    public ActionEntity getAction(String op,Integer state) {
        // op is lowercased so that callers can pass "Show" or "Modify" and still match the stored
        // parameters "show" and "modify".
        op = op.toLowerCase();
        for (ActionEntity action:this.getActionList()){
            if (action.getActionParam().equals(op)) {
                // state is read only for "review" actions, so callers may pass null for other
                // operations, as AppListPage does for "Show"; review actions that do not cover the
                // state are skipped, and the search goes on.
                if (action.getActionParam().equals("review")){
                    if (action.getValidState().contains(state.toString())) return action;
                    else continue;
                }
                return action;
            }
        }
        return null;
    }

    public List<StateEntity> getStateList() {
        return stateList;
    }

    public void setStateList(List<StateEntity> stateList) {
        this.stateList = stateList;
    }


}
