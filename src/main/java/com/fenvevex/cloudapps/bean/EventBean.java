/*
 * Describes one contact action, such as a call, SMS, email, message, history view, remark or photo
 * sign-in, as a numeric type plus an optional value. getTitles turns a list of beans into
 * localized display labels through LocaleUtil, using a context shared by all beans.
 */
package com.fenvevex.cloudapps.bean;

import android.content.Context;

import com.fenvevex.cloudapps.uitl.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class EventBean {
    private int type;
    private String value;
    /**
     * Types run consecutively from CALL = 1 to PHOTO = 7.
     */
    public final static int CALL = 1;
    public final static int SMS = CALL + 1;
    public final static int EMAIL = CALL + 2;
    public final static int MSG = CALL + 3;
    public final static int SHOW_MSG = CALL + 4;
    public final static int REMARK = CALL + 5;
    public final static int PHOTO = CALL + 6;
    /**
     * Static and shared by all instances: only the three-argument constructor sets it, and
     * getTitles reads whichever context was passed most recently.
     */
    static Context context;

    public EventBean(Context context, int type, String value) {
        this.context = context;
        this.type = type;
        this.value = value;
    }

    public EventBean(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public EventBean(int type) {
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
     * Maps each bean to a label in list order; call, SMS and email labels get the value appended,
     * the other four use the label alone. A type outside 1 to 7 adds nothing, so the array can be
     * shorter than the list. E.g. [CALL "123", REMARK] gives the CALL translation plus "123", then
     * the ADD_REMARKS translation.
     */
    public static String[] getTitles(List<EventBean> list) {
        List<String> titles = new ArrayList<String>();
        String title;

        for (EventBean bean : list) {
            if (bean.getType() == CALL) {
                title = LocaleUtil.TransWord(context, "CALL", "打电话 ");
                titles.add(title + bean.getValue());
            } else if (bean.getType() == SMS) {
                title = LocaleUtil.TransWord(context, "SEND_SMS", "发短信 ");
                titles.add(title + bean.getValue());
            } else if (bean.getType() == EMAIL) {
                title = LocaleUtil.TransWord(context, "SEND_EMAIL", "发邮件 ");
                titles.add(title + bean.getValue());
            } else if (bean.getType() == MSG) {
                title = LocaleUtil.TransWord(context, "SEND_MESSAGE", "发消息 ");
                titles.add(title);
            } else if (bean.getType() == SHOW_MSG) {
                title = LocaleUtil.TransWord(context, "HISTORY_MESSAGE", "历史消息 ");
                titles.add(title);
            } else if (bean.getType() == REMARK) {
                title = LocaleUtil.TransWord(context, "ADD_REMARKS", "添加备注");
                titles.add(title);
            } else if (bean.getType() == PHOTO) {
                title = LocaleUtil.TransWord(context, "RHOTO_SIGN", "拍照签到");
                titles.add(title);
            }
        }
        return titles.toArray(new String[0]);
    }
}
