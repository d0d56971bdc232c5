/*
 * Holds the setup of a single action as a serializable bean: its key name, type, URL and
 * parameter, validity state, a right mode, two display flags, and the list of events the action
 * triggers. The static getTitles turns a list of actions into an array of their key names, in list
 * order.
 */
package com.fenvevex.cloudapps.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionEntity implements Serializable {
    /*
     *记录ActionEntity中包含一个Action
     */

    private String keyName;
    private String actionType;
    /**
     * Boxed flags start as false rather than null, so a new instance unboxes to false until a
     * setter changes it.
     */
    private Boolean haveHandler = false;//button要显示在搜索栏的菜单
    private Boolean needGps = false;//button要显示时是否需要先定位
    private String actionUrl;
    private String actionParam;
    private String validState;
    /**
     * Starts as an empty, mutable list, so events can be appended without a null check;
     * setEventList replaces the reference itself.
     */
    private List<EventEntity> eventList = new ArrayList<>();//记录操作对应的事件
    private Integer rightMode;
    public ActionEntity(){};

    public ActionEntity(String keyName, String actionParam) {
        this.keyName = keyName;
        this.actionParam = actionParam;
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

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionParam() {
        // Returns an empty string instead of null, so callers can append or compare the parameter
        // directly; the field itself can still hold null.
        return actionParam ==null?"" : actionParam;
    }

    public void setActionParam(String actionParam) {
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

    public static String[] getTitles(List<ActionEntity> aos) {
        // Keeps the order of the input list; an empty list yields an empty array, and an action
        // without a key name adds a null element.
        List<String> titles = new ArrayList<>();
        for (ActionEntity action : aos) {
            titles.add(action.getKeyName());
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
