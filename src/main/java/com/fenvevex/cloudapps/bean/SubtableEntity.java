/*
 * Describes a child table shown inside a parent record: its group settings, load parameters, and
 * the workflow states in which it may be edited or viewed. canView builds on canEdit. Both compare
 * the record's review_state_id as a string against the state strings using String.contains.
 */
package com.fenvevex.cloudapps.bean;

import com.fenvevex.cloudapps.uitl.CloudJsonObject;

import java.io.Serializable;

public class SubtableEntity implements Serializable {
	private String keyName;
	private String tableName;
	private TableEntity table;
	private String groupField;
	private String groupName;
	private String groupValue;
	private String editState;
	private String viewState;
	private String addParam;         //手动加载明细表附加参数
	private String before;
	private String actionUrl;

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

	public String getEditState() {
		// A missing editState is treated as state "1" only.
		return editState==null?"1":editState;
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

	public String getAddParam() {
		return addParam;
	}

	public void setAddParam(String addParam) {
		this.addParam = addParam;
	}

	public TableEntity getTable() {
		return table;
	}

	public void setTable(TableEntity table) {
		this.table = table;
	}

	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupValue() {
		return groupValue;
	}

	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}

	/**
	 * Always viewable when editable or when viewState is null. Otherwise viewState must contain
	 * the state text, which defaults to "1". With viewState "2,3", state 3 is viewable and 4 is
	 * not.
	 */
	public boolean canView(CloudJsonObject entity_work_state) {
		boolean can_view = true;
		if (!canEdit(entity_work_state) && this.viewState != null) {
			String view_state = "1";
			if(entity_work_state != null){
				if( entity_work_state.has("review_state_id")){
					view_state = entity_work_state.getString("review_state_id");
				}
			}

			can_view = this.viewState.contains(view_state);
		}
		return can_view;
	}

	/**
	 * Uses String.contains, not list membership: editState "12" accepts states "1", "2" and "12"
	 * alike. The state defaults to "1" when absent.
	 */
	public boolean canEdit(CloudJsonObject entity_work_state) {
		String edit_state = "1";
		if (entity_work_state != null) {
			if( entity_work_state.has("review_state_id")){
				edit_state = entity_work_state.getString("review_state_id");
			}
		}
		return getEditState().contains(edit_state);
	}

	public String getBefore() {
		return before;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
}
