/*
 * Holds the settings of one action together with the events attached to it, and can turn a list of
 * actions into display titles. Serializing it also serializes its event list, whose EventEntity
 * elements are serializable.
 */
package cloud.melvono.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ActionEntity 动作实体类
 */
public class ActionEntity implements Serializable {

	private String validState;
	private String keyName;
	private String actionParam;
	private String actionType;
	private String actionUrl;

	private Integer rightMode;
	private Boolean haveHandler=false;
	private Boolean needGps=false;
	/**
	 * Starts as an empty list, so a new entity returns a usable list unless a setter replaces it.
	 */
	private List<EventEntity> eventList=new ArrayList<EventEntity>();

	public ActionEntity() {
	}

	/**
	 * Sets only the key name and parameter; the other fields keep their defaults of null, false or
	 * the empty event list.
	 */
	public ActionEntity(String keyName, String actionParam) {
		super();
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
		// A missing parameter reads as "", so callers can compare or concatenate it without
		// checking for null.
		return actionParam==null?"":actionParam;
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

	/**
	 * Collects one key name per action in list order. An action with no key name adds a null
	 * entry, and an empty list gives an empty array.
	 */
	public static String[] getTitles(  List<ActionEntity> list) {
		List<String> titles = new ArrayList<String>();
		for (ActionEntity action : list) {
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
