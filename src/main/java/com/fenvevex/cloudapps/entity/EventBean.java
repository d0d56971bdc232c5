/*
 * Pairs an action type code with an optional value and turns a list of such actions into display
 * titles. getTitles is static and reads the static context, which only the Context-taking
 * constructor sets. One such constructor must therefore run before getTitles for the lookups to
 * get a non-null context, and the most recent call wins for every instance.
 */
package com.fenvevex.cloudapps.entity;

import android.content.Context;

import com.fenvevex.cloudapps.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class EventBean {

    public EventBean(int type, String value) {
        this.type = type;
        this.value = value;
    }

    static Context context;
    public EventBean(Context context, int type, String value) {
        EventBean.context = context;
        this.type = type;
        this.value = value;
    }

    public EventBean(int type) {
        this.type = type;
    }
    /**
     * Type codes tested in getTitles; any other code gives no title.
     */
    public static final int CALL = 1, SMS = 2, EMAIL = 3, MSG = 4, SHOW_MSG=5,REMARK=6, PHOTO=7;
    private int type;
    private String value;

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
     * Builds one title per action with a known type: CALL, SMS and EMAIL append the value to the
     * looked-up word, and the other four use the word alone. Actions with unknown types are
     * skipped, so the array can be shorter than the list and its indexes need not line up with the
     * list's. An empty list gives an empty array.
     */
    public static String[] getTitles(List<EventBean> list) {
        List<String> titles = new ArrayList<>();
        for (EventBean action : list) {
            if (action.getType() == CALL) {
                titles.add(LocaleUtil.TransWord(context,"CALL", "打电话 ") + action.getValue());
            } else if (action.getType() == SMS) {
                titles.add(LocaleUtil.TransWord(context,"SEND_SMS", "发短信 ") + action.getValue());
            } else if (action.getType() == EMAIL) {
                titles.add(LocaleUtil.TransWord(context,"SEND_EMAIL", "发邮件 ") + action.getValue());
            } else if (action.getType() == MSG) {
                titles.add(LocaleUtil.TransWord( context,"SEND_MESSAGE", "发消息 "));
            }else if (action.getType() == SHOW_MSG) {
                titles.add( LocaleUtil.TransWord(context,"HISTORY_MESSAGE", "历史消息 ") );
            }else if (action.getType() == REMARK) {
                titles.add( LocaleUtil.TransWord(context,"ADD_REMARKS", "添加备注") );
            }else if (action.getType() == PHOTO) {
                titles.add( LocaleUtil.TransWord(context,"RHOTO_SIGN", "拍照签到") );
            }
        }
        return titles.toArray(new String[0]);
    }

}
