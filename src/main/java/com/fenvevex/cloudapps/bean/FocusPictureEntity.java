/*
 * Holds one picture record as snake_case fields, each with a plain getter and setter and no other
 * logic. All numeric fields, including the time and review fields, are primitive ints, so an unset
 * value reads as 0 rather than null. The string fields stay null until set.
 */
package com.fenvevex.cloudapps.bean;

/**
 * Unlike the other entity beans here, it does not implement Serializable.
 */
public class FocusPictureEntity {
    /**
     * Defaults to 0 until setId is called, so 0 cannot be told apart from unset.
     */
    private int id;
    private int subcompany_id;
    private String key_name;
    private String picture_url;
    private int is_show;
    private int show_type;
    private String describes;
    private int review_state;
    private int create_entity;
    /**
     * Times are held in an int, so the stored unit must fit in 32 bits.
     */
    private int create_time;
    private int modify_entity;
    private int modify_time;
    private int status;
    /**
     * Kept separate from picture_url; both are free strings with no format check.
     */
    private String describe_url;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getSubcompany_id() {
        return subcompany_id;
    }
    public void setSubcompany_id(int subcompany_id) {
        this.subcompany_id = subcompany_id;
    }
    public String getKey_name() {
		return key_name;
	}
	public void setKey_name(String key_name) {
		this.key_name = key_name;
	}
	public String getPicture_url() {
		return picture_url;
	}
	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}
	public int getIs_show() {
		return is_show;
	}
	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}
	public int getShow_type() {
		return show_type;
	}
	public void setShow_type(int show_type) {
		this.show_type = show_type;
	}
	public String getDescribes() {
		return describes;
	}
	public void setDescribes(String describes) {
		this.describes = describes;
	}
	public int getReview_state() {
		return review_state;
	}
	public void setReview_state(int review_state) {
		this.review_state = review_state;
	}
	public int getCreate_entity() {
		return create_entity;
	}
	public void setCreate_entity(int create_entity) {
		this.create_entity = create_entity;
	}
	public int getCreate_time() {
		return create_time;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public int getModify_entity() {
		return modify_entity;
	}
	public void setModify_entity(int modify_entity) {
		this.modify_entity = modify_entity;
	}
	public int getModify_time() {
		return modify_time;
	}
	public void setModify_time(int modify_time) {
		this.modify_time = modify_time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
    public String getDescribe_url() {
        return describe_url;
    }
    public void setDescribe_url(String describe_url) {
        this.describe_url = describe_url;
    }
    
}
