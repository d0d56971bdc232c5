/*
 * Describes one table of the app: its display flags, fields, workflow states, actions, sub-tables
 * and add actions, with lookups and permission checks over them. The permission checks branch on
 * isFlow. Non-flow tables skip most state rules, while flow tables match a review state against
 * each action's valid states or against the StateEntity list. FieldEntity.CanEdit reads isFlow
 * from this table. Lookups scan lists in order and return the first match or null.
 */
package com.fenvevex.cloudapps.bean;

import com.fenvevex.cloudapps.uitl.CloudJsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableEntity implements Serializable {
	private Integer id;
	private String keyName;
	private String tableName;
	private String realName;	        //真正实体名
	private FieldEntity iconField;      // 关联到的显示图标的字段对象
	private String iconCloud;		    //iconCloud
	private Boolean isFlow = false;     // 是否流程表
	private Boolean autoLoad = false;   // 是否自动刷新表头
	private Boolean inlined = true;     // 是否内联
	private Boolean continuous = true;  // 是否连续加载
	private Boolean showAttach = false; // 是否有附件
	private Boolean showOpRecord = false;   //是否显示操作记录
	private Boolean needGps = false;    //是否需要地理位置
	private Boolean offLine = false;    //是否支持离线
	private String viewField;    // 查询显示字段名，以逗号[,]分割
	private Boolean autoHint = true;


	private List<FieldEntity> fieldList = new ArrayList<>();
	private List<StateEntity> stateList = new ArrayList<>();
	/**
	 * Table-level actions, searched by CanAdd, CanModify, CanReview and getAction; per-state
	 * actions are held by each StateEntity instead.
	 */
	private List<ActionEntity> actionList = new ArrayList<>();
	private List<SubtableEntity> subtableList = new ArrayList<>();
	/**
	 * Feeds getAddItems and getSelectItems in list order.
	 */
	private List<ActionEntity> addList = new ArrayList<>();
	private Map<String, String> viewList = new HashMap<>();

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

	public String getTableName() {
		return tableName;
	}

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

	/**
	 * Strips any bracket suffix from keyName, so "order[2]" gives "order"; without "[" keyName is
	 * returned as is.
	 */
	public String getRealName(){
		if(keyName != null && keyName.contains("[")){
			return keyName.substring(0,keyName.indexOf("["));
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

	public List<FieldEntity> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<FieldEntity> fieldList) {
		this.fieldList = fieldList;
	}

	public List<ActionEntity> getActionList() {
		return actionList;
	}

	/**
	 * Returns the actions of the state whose value equals id as text, or null when no state
	 * matches; id must be non-null.
	 */
	public List<ActionEntity> getActionList(Integer id) {
		for(StateEntity state : stateList){
			if(state.getValue().equals(id.toString())){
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

	/**
	 * Exact string match on each state's value; null when none matches.
	 */
	public StateEntity getStateByValue(String review_state_id) {
		for (StateEntity state : stateList) {
			if (state.getValue().equals(review_state_id)) {
				return state;
			}
		}
		return null;
	}

	public CharSequence[] getAddItems(){
		List<String> add_pair = new ArrayList<>();
		for(ActionEntity action : addList){
			add_pair.add(action.getKeyName());
		}
		return add_pair.toArray(new String[0]);
	}

	/**
	 * Index 0 is always the fixed query entry, so the add action at addList index i sits at index
	 * i+1 here, unlike in getAddItems.
	 */
	public CharSequence[] getSelectItems(){
		List<String> select_pair = new ArrayList<>();
		select_pair.add("查询纪录");
		for(ActionEntity action : addList){
			select_pair.add(action.getKeyName());
		}
		return select_pair.toArray(new String[0]);
	}

	public List<ActionEntity> getAddList() {
		return addList;
	}

	public void setAddList(List<ActionEntity> addList) {
		this.addList = addList;
	}

	public boolean hasModify(){
		for(ActionEntity action : actionList){
			if(action.getActionParam().equals("modify")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Hidden when there is nothing to show (no attachments, no operation record, no sub-tables),
	 * and also whenever the table is inlined.
	 */
	public Boolean showToolbar() {
		if(showAttach == false && showOpRecord == false && getSubtableList().size() == 0){
			return false;
		}
		if(inlined)return false;
		return true;
	}

	/**
	 * Finds the first entity-type field whose foreign table, taken through getForeignerCloud,
	 * equals pcloud or pcloud without its bracket suffix. Example: pcloud "customer[3]" matches a
	 * field whose foreigner is "crm_customer" via the stripped "customer". A null pcloud returns
	 * null.
	 */
	public FieldEntity getParentField(String pcloud) {
		if(pcloud != null){
			String real_pcloud = null;
			if(pcloud.contains("[")){
				real_pcloud = pcloud.substring(0, pcloud.indexOf("["));
			}
			for(FieldEntity field : this.getFieldList()){
				if(!field.getDataType().equals("entity")){
					continue;
				}
				if(field.getForeignerCloud().equals(pcloud)){
					return field;
				}
				else if(real_pcloud != null && field.getForeignerCloud().equals(real_pcloud)){
					return field;
				}
			}
		}
		return null;
	}

	public FieldEntity getFieldById(Integer id) {
		for(FieldEntity field : fieldList){
			// A null id matches a field whose id is also null.
			if(id == null ? field.getId() == null : id.equals(field.getId())){
				return field;
			}
		}
		return null;
	}

	public FieldEntity getFieldByName(String key_name) {
		for(FieldEntity field : fieldList){
			if(field.getKeyName().equals(key_name)){
				return field;
			}
		}
		return null;
	}

	public FieldEntity GetAddressField() {
		for(FieldEntity field : fieldList){
			if(field.getDataType().equals("address")){
				return field;
			}
		}
		return null;
	}

	public Boolean CanAdd() {
		for(ActionEntity action: getActionList()){
			if(action.getActionParam().equals("add")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Non-flow tables always allow. For flow tables the record must exist, carry a true
	 * _action_right, and be in a state the modify action accepts.
	 */
	public Boolean CanModify(CloudJsonObject entity) {
		if(!isFlow){
			return true;
		}
		if(entity == null){
			return false;
		}
		Boolean action_right = entity.getBoolean("_action_right");
		if(!action_right ){
			return false;
		}
		String entity_review_state_id = entity.getString("review_state_id");
		return CanModify(entity_review_state_id);
	}

	/**
	 * Only the first modify action decides, and a null state allows it. The result is false only
	 * when no modify action exists or a flow table's valid states exclude the state.
	 */
	public Boolean CanModify(String entity_work_state) {
		for(ActionEntity action: getActionList()){
			if(action.getActionParam().equals("modify")){
				if (entity_work_state == null) {
					return true;
				}
				return !isFlow||action.getValidState().contains(entity_work_state);
			}
		}
		return false;
	}

	/**
	 * Requires an exact state entry; a del action there allows. Otherwise the wildcard "*" state's
	 * del action decides. An unknown state returns false without consulting "*".
	 */
	public Boolean CanDelete(String entity_review_state_id) {
		StateEntity cur_state =  getStateByValue(entity_review_state_id);
		if(cur_state == null){
			return false;
		}
		ActionEntity del_action = cur_state.getActionByName("del");
		if(del_action != null){
			return true;
		}
		else{
			cur_state = getStateByValue("*");
			if(cur_state != null && (cur_state.getActionByName("del") != null)){
				return true;
			}
			return false;
		}
	}

	/**
	 * True when any review action's valid states include the given state; null gives false.
	 */
	public Boolean CanReview(String review_state_id) {
		if(review_state_id != null){
			for(ActionEntity action: getActionList()){
				if(action.getActionParam().equals("review")){
					if(action.getValidState().contains(review_state_id)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true for flow tables, except for Show, when getAction finds nothing or finds an
	 * action whose right mode is 1.
	 */
	public Boolean NeedHandler(String action, String review_state_id) {
		if(!isFlow)return false;
		if("Show".equals(action)){
			return false;
		}
		ActionEntity act = getAction(action, review_state_id);
		if(act == null || act.getRightMode() == 1){
			return true;
		}
		return false;
	}

	/**
	 * Lowercases op before comparing it with each action param as stored. Review actions must also
	 * list the state; other actions match in any state.
	 */
	public ActionEntity getAction(String op, String review_state_id) {
		String op_name = op.toLowerCase();
		for(ActionEntity action : getActionList()){
			if(action.getActionParam().equals(op_name)){
				if(!action.getActionParam().equals("review") || action.getValidState().contains(review_state_id)){
					return action;
				}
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

	/**
	 * Reads a sub-table's count from the record's _subcounts object; a null record, missing object
	 * or missing count all give 0.
	 */
	public static Integer getSubtableCount(CloudJsonObject entity, String subtable_name) {
		if(entity == null)return 0;
		CloudJsonObject jsobj = entity.getJSONObject("_subcounts");
		if(jsobj == null)return 0;
		Integer value = jsobj.getInt(subtable_name);
		if(value == null)return 0;
		else return value;
	}
}
