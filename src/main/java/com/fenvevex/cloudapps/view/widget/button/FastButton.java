/*
 * Plain holder describing a button built elsewhere: a title, a click listener and an icon given
 * either as a resource id or as a url string. It also carries an optional badge and tag.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.view.View;

/**
 * 按钮信息
 */
public class FastButton {
    /**
     * -1 marks no icon resource; only the Integer constructor replaces it, and the unboxing there
     * needs a non-null value.
     */
    public int iconRid = -1;
    public String icon;
    public Integer badge;
    public Object tag;
    private String title;
    private View.OnClickListener listener;

    public FastButton(String title) {
        this.title = title;
    }

    public FastButton(String text, View.OnClickListener listener) {
        this.title = text;
        this.listener = listener;
    }

    public FastButton(String text, Integer iconRid, View.OnClickListener listener) {
        this.title = text;
        this.iconRid = iconRid;
        this.listener = listener;
    }

    public FastButton(String text, String url, View.OnClickListener listener) {
        this.title = text;
        this.icon = url;
        this.listener = listener;
    }

    public void setOnClickListener(View.OnClickListener l) {
        listener = l;
    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconRid() {
        return iconRid;
    }
}
