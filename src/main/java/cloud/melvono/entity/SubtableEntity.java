/*
 * Describes a child table shown inside a record: its key and table name, grouping settings, action
 * URL, and the edit and view state strings that gate it by review state.
 */
package cloud.melvono.entity;

import java.io.Serializable;

public class SubtableEntity implements Serializable {
	private String keyName;
	private String tableName;
	private boolean hideAmount;

	private String groupField;
	private String groupName;
	private String groupValue;
	private boolean expand;
	private String actionUrl;
	private String before;

	private String editState;
	private String viewState;
	private String addParam;
	/**
	 * Resolved table definition. Both constructors leave it null until setTable is called.
	 */
	private TableEntity table;

	public SubtableEntity() {
		super();
	}

	public SubtableEntity(String key_name, String table_name) {
		super();
		this.keyName = key_name;
		this.tableName = table_name;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String key_name) {
		this.keyName = key_name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String table_name) {
		this.tableName = table_name;
	}

	public boolean getExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public void setEditState(String edit_state) {
		this.editState = edit_state;
	}

	public String getEditState() {
		return editState;
	}

	public String getViewState() {
		return viewState;
	}

	public void setViewState(String view_state) {
		this.viewState = view_state;
	}

	public String getAddParam() {
		return addParam;
	}

	public void setAddParam(String add_param) {
		this.addParam = add_param;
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

	public void setGroupField(String group_field) {
		this.groupField = group_field;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String group_name) {
		this.groupName = group_name;
	}

	public String getGroupValue() {
		return groupValue;
	}

	public void setGroupValue(String group_value) {
		this.groupValue = group_value;
	}

	public boolean getHideAmount() {
		return hideAmount;
	}

	public void setHideAmount(boolean hideAmount) {
		this.hideAmount = hideAmount;
	}

	/**
	 * A subtable is viewable when it is editable, when viewState is null, or when viewState
	 * contains the state's decimal text.
	 */
	public boolean canView(Integer reviewState) {
		return canEdit(reviewState) || (viewState == null || viewState.contains(reviewState.toString()));
	}

	/**
	 * Treats a null editState as "1". The check is a substring match on the text, so editState
	 * "12" accepts review states 1, 2 and 12. A null reviewState throws on toString.
	 */
	public boolean canEdit(Integer reviewState) {
		String value = editState;
		if (editState == null)
			value = "1";
		return value.contains(reviewState.toString());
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

	public void setActionUrl(String action_url) {
		this.actionUrl = action_url;
	}
}
