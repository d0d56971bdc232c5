/*
 * Holds one configurable action: its key name, type, URL, parameter, required permission and
 * attached event list, plus flags for handlers and GPS upload. It is Serializable so a whole
 * action can be passed as one value, and getTitles turns a list of actions into display labels.
 */
package com.fenvevex.cloudapps.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionEntity implements Serializable {

	private String keyName;
	private String actionField;
	private String actionType;
	private String actionUrl;
	private String actionParam;
	private String validState;
	private Integer rightMode; // 该功能所要求的权限
	/**
	 * Both flags start false, so an action built with either constructor needs no handler and no
	 * GPS upload until a setter changes them.
	 */
	private Boolean haveHandler = false; //是否有关联事件
	private Boolean needGps = false; //是否需要上传gps
	/**
	 * Starts as an empty list, so events can be added without a null check; setEventList replaces
	 * the reference outright.
	 */
	private List<EventEntity> eventList = new ArrayList<EventEntity>();  //事件处理列表
	public ActionEntity()
	{
		
	}
	public ActionEntity(String keyName, String param)
	{
		this.keyName = keyName;
		this.actionParam = param;
	}
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public Boolean getNeedGps() {
		return needGps;
	}

	public void setNeedGps(Boolean needGps) {
		this.needGps = needGps;
	}

	public String getActionUrl() {
		return actionUrl;
	}
	public void setActionUrl(String actionUrl){
		this.actionUrl = actionUrl;
	}

	public String getActionParam() {
		// Never returns null: an unset parameter comes back as an empty string.
		return (actionParam==null?"":actionParam);
	}

	public void setActionParam(String actionParam){
		this.actionParam = actionParam;
	}
	public String getValidState() {
		return validState;
	}
	public void setValidState(String validState) {
		this.validState = validState;
	}
	public Integer getRightMode() {
		return rightMode;
	}
	public void setRightMode(Integer rightMode) {
		this.rightMode = rightMode;
	}

	/**
	 * Collects each action's keyName in list order, e.g. actions named A and B give {"A","B"}; an
	 * empty list gives an empty array, and a null keyName appears as a null element.
	 */
	public static String[] getTitles(List<ActionEntity> list)
	{
		List<String> titles = new ArrayList<String>();
		for (ActionEntity entity : list) {
			titles.add(entity.getKeyName());
		}
		return titles.toArray(new String[0]);
	}
	public List<EventEntity> getEventList() {
		return eventList;
	}

	public void setEventList(List<EventEntity> eventList) {
		this.eventList = eventList;
	}
	public Boolean getHaveHandler() {
		return haveHandler;
	}
	public void setHaveHandler(Boolean haveHandler) {
		this.haveHandler = haveHandler;
	}
	
	
}
