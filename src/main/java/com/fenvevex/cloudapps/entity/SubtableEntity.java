/*
 * Holds the settings of a sub-table: its names, the linked TableEntity, grouping values, and state
 * strings that decide by review state whether it is visible or editable.
 */
package com.fenvevex.cloudapps.entity;

import java.io.Serializable;

public class SubtableEntity implements Serializable {
    private String tableName;
    private String keyName;
    private TableEntity table;

    private String editState;
    private String viewState;
    private boolean expand;
    private boolean hideAmount;

    private String addParam;

    private String groupField;
    private String groupName;
    private String groupValue;
    private String before;
    private String actionUrl;

    /**
     * The no-argument constructor leaves every field null or false until the setters run.
     */
    public SubtableEntity(){}

    public SubtableEntity(String keyName,String tableName){
        this.keyName = keyName;
        this.tableName = tableName;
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

    public boolean getExpand(){ return expand;}
    public void setExpand(boolean expand){this.expand=expand;}


    public void setEditState(String editState) {
        this.editState = editState;
    }

    public String getEditState(){
        return editState;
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

    public TableEntity getTable(){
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

    public boolean getHideAmount(){ return hideAmount;}
    public void setHideAmount(boolean hideAmount) { this.hideAmount = hideAmount;}

    /**
     * Visible when editable, when no viewState is set, or when viewState contains the state's
     * digits. reviewState must not be null.
     */
    public boolean canView(Integer reviewState) {
        return canEdit(reviewState)||viewState == null || viewState.contains(reviewState.toString());
    }

    /**
     * A missing editState counts as "1", so by default only state 1 is editable. Matching is by
     * substring, not by list entry: editState "12" accepts reviewState 1, 2 and 12.
     */
    public boolean canEdit(Integer reviewState){
        String edit = editState==null?"1":editState;
        return edit.contains(reviewState.toString());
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
