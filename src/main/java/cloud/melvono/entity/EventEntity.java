/*
 * Plain serializable bean that describes one event, with getters and setters and no logic of its
 * own. Every field is a String, Integer or Boolean, so instances serialize without extra code and
 * can travel inside ActionEntity's event list.
 */
package cloud.melvono.entity;

import java.io.Serializable;

/**
 * EventEntity 事件实体类
 */
public class EventEntity  implements Serializable {

	private String id;

	private String keyName;

	private Integer nextState;
	private String fieldName;

	private String show_tip;
	/**
	 * Both bounds start null, so a caller that reads them into an int must check for null first.
	 */
	private Integer minValue;
	private Integer maxValue;
	
	private String eventUrl;
	

	/**
	 * The three flags start false, but their setters accept null, and unboxing a null flag into
	 * boolean throws.
	 */
	private Boolean needHandler=false;
	private Boolean needRemark=false;
	private Boolean reload=false;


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
