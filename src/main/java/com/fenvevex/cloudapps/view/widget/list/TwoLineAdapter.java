/*
 * Two-line list that keeps the title and the first subtitle from the base row. It recolors the
 * title with the search_text color, hides the icon and the second subtitle, and shows the checkbox
 * when the flag is set.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevex.cloudapps.R;

// 多线列表
public class TwoLineAdapter extends BaseListAdapter {
	private boolean haveCheckBox;
	/**
	 * Kept to resolve the title color resource on each bind.
	 */
	private Context context;


	public TwoLineAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	public TwoLineAdapter(Activity context, boolean haveCheckBox) {
		super(context);
		this.haveCheckBox = haveCheckBox;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 此处是获取视图；如果convertView中没有，就新建一个；这样可以节约资源；
		View view = super.getView(position, convertView, parent);
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		// The checkbox is only ever made visible here; otherwise it keeps the base row's state.
		if (haveCheckBox) {
			holder.checkbox.setVisibility(View.VISIBLE);
		}
		holder.title.setTextColor(context.getResources().getColor(R.color.search_text));
		holder.icon.setVisibility(View.GONE);
		holder.subtitle2.setVisibility(View.GONE);
		return view;
	}

}
