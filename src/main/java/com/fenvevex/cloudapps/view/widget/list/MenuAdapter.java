/*
 * Adapts a list of AURL menu entries to rows inflated from home_menu_item, showing each entry's
 * title and icon. The first inflation of a row stores its views in a MenuHolder tag, and later
 * calls with that recycled row reuse the holder. Item ids are the positions.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.AURL;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	Context ctx;
	List<AURL> menuItems;

	public MenuAdapter(Context context, List<AURL> menuItems) {
		ctx = context;
		this.menuItems = menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they stay stable only while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuHolder holder;
		// No recycled row is available, so this inflates one and caches its line, icon and title
		// views in the tag.
		if (convertView == null) {
			holder = new MenuHolder();
			convertView = View.inflate(ctx, R.layout.home_menu_item, null);
			holder.line = convertView.findViewById(R.id.home_menu_line);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.home_menu_icon_iv);
			holder.title = (TextView) convertView
					.findViewById(R.id.home_menu_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}
		// The first item has no separator line above it
		if (position == 0) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		// Reads the entry only when the position is in range; getIcon is passed to
		// setImageResource as a resource id.
		if (menuItems != null && menuItems.size() > position) {
			AURL item = menuItems.get(position);
			holder.title.setText(item.getTitle());
			holder.icon.setImageResource(item.getIcon());
		}
		return convertView;
	}

	private class MenuHolder {
		public View line;
		public ImageView icon;
		public TextView title;

	}
}
