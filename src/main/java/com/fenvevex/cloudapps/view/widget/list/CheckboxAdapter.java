/*
 * Checkbox list that takes the row built by BaseListAdapter and restyles it: a full-width,
 * centered title, a visible checkbox, and the icon and both subtitles hidden.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

// 复选框列表
public class CheckboxAdapter extends BaseListAdapter {

	List<BaseListItem> itemList;
	/**
	 * A single LayoutParams instance is shared by every row's title.
	 */
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public CheckboxAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// 此处是获取视图；如果convertView中没有，就新建一个；这样可以节约资源；
		View view = super.getView(position, convertView, parent);

		// Visibility is set again on each call because a recycled row may carry another adapter
		// state.
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		holder.title.setLayoutParams(lp);
		holder.title.setGravity(Gravity.CENTER);
		holder.icon.setVisibility(View.GONE);
		holder.subtitle1.setVisibility(View.GONE);
		holder.subtitle2.setVisibility(View.GONE);
		holder.checkbox.setVisibility(View.VISIBLE);
		return view;
	}

}
