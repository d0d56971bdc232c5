/*
 * Shows one row per menu entry from a list of CloudJsonObject items, inflating apply_menu_item
 * rows and caching their child views in a MenuHolder stored as the row's tag. getCount and getItem
 * treat a null list as empty. getView sets each row's title from its "key_name" value and shows
 * the separator under every row but the final one.
 */
package com.fenvevex.cloudapps.view.widget.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.util.CloudJsonObject;

import java.util.List;

public class ApplymenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<CloudJsonObject> menuData;

	public ApplymenuAdapter(Context ctx, List<CloudJsonObject> data) {
		mContext = ctx;
		this.menuData = data;
	}

	@Override
	public int getCount() {
		return menuData != null ? menuData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return menuData != null ? menuData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		MenuHolder holder = null;
		// A recycled row brings its holder in its tag, so the findViewById lookups run only once
		// per inflated row.
		if (convertView == null) {
			holder = new MenuHolder();
			convertView = View.inflate(mContext, R.layout.apply_menu_item, null);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.apply_menu_item_icon);
			holder.menuTitle = (TextView) convertView.findViewById(R.id.apply_menu_item_title);
			holder.lin = convertView.findViewById(R.id.apply_menu_lin);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}

		// the separator line is hidden only for the last item
		if (position == menuData.size() - 1) {
			holder.lin.setVisibility(View.GONE);
		} else {
			// Visibility is set back to VISIBLE because a recycled row may have been bound as the
			// last item before and still have its separator hidden.
			holder.lin.setVisibility(View.VISIBLE);
		}
		final CloudJsonObject obj = menuData.get(position);
		holder.menuTitle.setText(obj.getString("key_name"));
		return convertView;
	}
}
