/*
 * Shows quick-navigation entries as grid items with an icon, a title and a visibility marker. Item
 * views are reused through a holder kept in the view tag. The entity list goes to MyBaseAdapter
 * and is also kept here as mEntity, which getView reads.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.base.MyBaseAdapter;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.uitl.FormUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速导航适配器
 */
public class FastAdapter extends MyBaseAdapter<CommonEntity> {
	Context canContext;
	List<CommonEntity> mEntity = new ArrayList<CommonEntity>();
	
	public FastAdapter(List<CommonEntity> data, Context context) {
		super(data, context);
		this.canContext = context;
		this.mEntity = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CanHolder holder;
		
		if (convertView == null) {
			holder = new CanHolder();
			convertView = View.inflate(canContext, R.layout.fast_canlist_item, null);
			
			holder.canIcon = (ImageView) convertView.findViewById(R.id.fast_list_grid_icon);
			holder.canShow = (ImageView) convertView.findViewById(R.id.fast_list_grid_show);
			holder.canTitle = (TextView) convertView.findViewById(R.id.fast_list_grid_title);
			
			convertView.setTag(holder);
		} else {
			holder = (CanHolder) convertView.getTag();
		}
		
		// With a null list the row is returned without any data bound.
		if (mEntity != null) {
			CommonEntity bean = mEntity.get(position);
			
			holder.canTitle.setText(bean.getTitle());
			// The cast requires the adapter's context to be an Activity.
			FormUtil.SetModuleIcon((Activity) canContext, holder.canIcon, bean.getIcon());
			
			// Both branches are needed because a recycled item keeps the marker's previous
			// visibility; GONE also frees the marker's space.
			if(bean.getIsShow()){
				holder.canShow.setVisibility(View.VISIBLE);
			}else{
				holder.canShow.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	
	private class CanHolder {
		ImageView canIcon;
		ImageView canShow;
		TextView canTitle;
		
	}
}
