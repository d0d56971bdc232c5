/*
 * Caches the child views of one list row so that a recycled row can be restyled through its tag,
 * without looking its views up again.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用于优化List 效率；
 * 
 */
public class BaseViewHolder {
	public RelativeLayout leftView;
	public TextView title;
	public TextView subtitle1;
	public TextView subtitle2;
	public TextView notice;
	public TextView trip;
	public ImageView icon;
	public TextView unlocking;
	public ImageView checkbox;
	public LinearLayout content_layout;
	public View item_line;
}
