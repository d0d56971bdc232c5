/*
 * Single-line list that keeps only the title from the base row. The title is centered through
 * wrap-content params with center gravity, and the icon, both subtitles and the separator line are
 * hidden.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

// 单行列表；
public class SimpleAdapter extends BaseListAdapter {
	
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public SimpleAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// 此处是获取视图；如果convertView中没有，就新建一个；这样可以节约资源；
		View view = super.getView(position, convertView, parent);
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		// Gravity is set on the shared params, which center the title inside its LinearLayout
		// parent.
		lp.gravity = Gravity.CENTER;
		holder.title.setLayoutParams(lp);
		holder.icon.setVisibility(View.GONE);
		holder.subtitle1.setVisibility(View.GONE);
		holder.subtitle2.setVisibility(View.GONE);
		holder.item_line.setVisibility(View.GONE);
		return view;
	}

}
