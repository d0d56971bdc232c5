/*
 * Serializable holder for an event's settings, read and written only through getters and setters,
 * with no logic of its own.
 */
package com.fenvevex.cloudapps.entity;

import java.io.Serializable;

/**
 * All fields are String, Integer or Boolean, which are themselves serializable, so instances
 * serialize whole.
 */
public class EventEntity implements Serializable {
    private String id;
    private String keyName;
    private String show_tip;
    private String eventUrl;
    private Integer nextState;
    /**
     * These three flags start as false, so their getters give false until set; every other field
     * stays null until set.
     */
    private Boolean needHandler=false;
    private Boolean needRemark=false;
    private Boolean reload=false;
    private String fieldName;
    /**
     * minValue and maxValue are boxed, so callers must check for null before using them as
     * numbers.
     */
    private Integer minValue;
    private Integer maxValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public Integer getNextState() {
        return nextState;
    }

    public void setNextState(Integer nextState) {
        this.nextState = nextState;
    }

    public Boolean getNeedHandler() {
        return needHandler;
    }

    public void setNeedHandler(Boolean needHandler) {
        this.needHandler = needHandler;
    }

    public Boolean getNeedRemark() {
        return needRemark;
    }

    public void setNeedRemark(Boolean needRemark) {
        this.needRemark = needRemark;
    }

    public Boolean getReload() {
        return reload;
    }

    public void setReload(Boolean reload) {
        this.reload = reload;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getShow_tip() {
        return show_tip;
    }

    public void setShow_tip(String show_tip) {
        this.show_tip = show_tip;
    }
}
