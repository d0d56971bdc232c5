/*
 * Grid adapter that shows each AURL entry as an icon and title inflated from fast_canlist_item.
 * Cells are recycled through a holder kept in the view tag, so findViewById runs only when a cell
 * is first inflated.
 */
package com.fenvevex.cloudapps.view.widget.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.AURL;

import java.util.List;

/**
 * Description: 中心菜单 </br>
 */
public class GridMenuAdapter extends BaseAdapter {

	Context context;
    List<AURL> itemList;

    /**
     * The list is stored by reference and must not be null, since getCount and getItem call it
     * directly.
     */
    public GridMenuAdapter(Context context,List<AURL> itemList) {
        this.context=context;
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CanHolder holder = null;
        if (convertView == null) {
            holder = new CanHolder();
            convertView = View.inflate(context, R.layout.fast_canlist_item, null);
            holder.canIcon = (ImageView) convertView.findViewById(R.id.fast_list_grid_icon);
            holder.canTitle = (TextView) convertView.findViewById(R.id.fast_list_grid_title);
            convertView.setTag(holder);
        } else {
            holder = (CanHolder) convertView.getTag();
        }
        AURL bean = itemList.get(position);
        holder.canTitle.setText(bean.getTitle());
        // getIcon is used as a drawable resource id.
        holder.canIcon.setImageResource(bean.getIcon());
        return convertView;
    }

    private class CanHolder {
        TextView canTitle;
        ImageView canIcon;
    }
}
