/*
 * Describes one contact-style action as a type code and an optional value, and turns a list of
 * them into menu labels. The type codes are the int constants declared here, numbered 1 to 8.
 */
package cloud.melvono.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBean 事件实体类
 */
public class EventBean  {

    public static final  int  CALL=1;
    public static final  int  SMS=2;
    public static final  int  EMAIL=3;
    public static final  int  MSG=4;
    public static final  int  SHOW_MSG=5;
    public static final  int  REMARK=6;
    public static final  int  PHOTO=7;
    public static final  int  LOAD=8;

	private int type;

	private String value;
	/**
	 * Static, so every instance shares it; each call of the three-argument constructor replaces
	 * it.
	 */
	static Context context;

	public EventBean(int type, String value) {
		super();

		this.type = type;
		this.value = value;
	}

	public EventBean(Context context,int type, String value) {
		super();
		EventBean.context = context;
		this.type = type;
		this.value = value;
	}

	public EventBean( int type) {
		super();

		this.type = type;

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Labels follow list order. CALL, SMS and EMAIL labels end with a space and the value, and the
	 * other known types use a fixed label. Any other type code adds nothing, so the array can be
	 * shorter than the list, and positions then no longer line up with it.
	 */
	public static String[] getTitles(List<EventBean> list) {
		List<String> titles = new ArrayList<String>();
		for (EventBean action : list) {
			if(action.getType()==EventBean.CALL){
				titles.add("打电话"+" " + action.getValue());
			}else if(action.getType()==EventBean.SMS){
				titles.add("发短信"+" "+ action.getValue());
			}else if(action.getType()==EventBean.EMAIL){
				titles.add("发邮件"+" "+ action.getValue());
					
			}else if(action.getType()==EventBean.MSG){
				titles.add("发消息 ")	;
			}else if(action.getType()==EventBean.SHOW_MSG){
				titles.add("历史消息 ")	;
			}else if(action.getType()==EventBean.REMARK){
				titles.add("添加备注");
			}else if(action.getType()==EventBean.PHOTO){
				titles.add("拍照签到");
					
			}else if(action.getType()==EventBean.LOAD){
				titles.add("保存至通讯录");
					
			}
		
		}
		

		
		return titles.toArray(new String[0]);
	}
}
