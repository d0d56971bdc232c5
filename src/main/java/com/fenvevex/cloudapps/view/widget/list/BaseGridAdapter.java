/*
 * Fills widget_grid_adapter cells from BaseListItem rows, reusing recycled cells through a
 * BaseViewHolder kept in each cell's tag. Each row's texts are copied in, the notice color follows
 * the item's color string, and the checkbox image tracks isChecked while staying hidden.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;

import java.util.List;

/**
 * A grid adapter over the BaseListItem rows that bind hands it; getCount reports no items while
 * none are bound.
 */
public class BaseGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BaseListItem> itemList;
	private Activity ctx;

    public BaseGridAdapter(Activity context) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
    }

    public void bind(List<BaseListItem> itemList) {
    	this.itemList = itemList;
    }

	@Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads the bound list directly, so bind must have supplied a list.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the bound list is reordered.
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = null;
        // Looking up the child views once and storing them in the tag lets recycled cells skip
        // findViewById on later calls.
        if (convertView == null) {
        	holder = new BaseViewHolder();
        	convertView = inflater.inflate(R.layout.widget_grid_adapter, parent, false);
        	holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle1 = (TextView) convertView.findViewById(R.id.subtitle1);
            holder.subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
            holder.notice = (TextView) convertView.findViewById(R.id.notice);
            holder.trip = (TextView) convertView.findViewById(R.id.trip);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.img_checkbox);
            holder.leftView = (RelativeLayout) convertView.findViewById(R.id.left_view);
            convertView.setTag(holder);
        } else {
        	holder = (BaseViewHolder) convertView.getTag();
        }

		// A position past the end of the list returns the cell without rebinding it.
		if (itemList != null && itemList.size() > position) {
			BaseListItem entity = itemList.get(position);
			holder.title.setText(entity.getTitle());
			holder.subtitle1.setText(entity.getSubtitle1());
			holder.subtitle2.setText(entity.getSubtitle2());
			holder.notice.setText(entity.getNotice());
			holder.trip.setText(entity.getTrip());
			
			String color = entity.getColor();
			// Only "red" and "orange" set the notice color; any other value, including null,
			// leaves it unchanged.
			if ("red".equals(color)) {
				holder.notice.setTextColor(ctx.getResources().getColor(R.color.red));
			} else if ("orange".equals(color)) {
				holder.notice.setTextColor(ctx.getResources().getColor(R.color.orange));
			}
			
			// The checkbox is hidden in every cell, yet its image is still chosen from isChecked.
			holder.checkbox.setVisibility(View.INVISIBLE);
			boolean isChecked = entity.isChecked();
			if (isChecked) {
				holder.checkbox.setImageResource(R.drawable.checked_true);
			} else {
				holder.checkbox.setImageResource(R.drawable.checked_false);
			}
		}
		
        return convertView;
    }

}
