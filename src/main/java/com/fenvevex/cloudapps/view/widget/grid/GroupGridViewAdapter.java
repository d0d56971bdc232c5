/*
 * Outer list adapter in which each row shows a group title and a nested GridView of that group's
 * apps. A GroupGridItemAdapter is created once per inflated row and rebound with the group's items
 * on every getView. The same mode is handed to every inner adapter, so select behavior holds
 * across all groups. The divider above a row is hidden only for the first row.
 */
package com.fenvevex.cloudapps.view.widget.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.page.home.ApplyActivity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

import java.util.List;

/**
 * Description: 应用分组标题适配器 </br>
 */
public class GroupGridViewAdapter extends BaseAdapter {

	private List<CommonEntity> groupList;
	private ApplyActivity mContext;

	BasePage.PageMode mode = BasePage.PageMode.Normal;  

	public GroupGridViewAdapter(List<CommonEntity> groupList,ApplyActivity context,BasePage.PageMode mode) {
		// Stored by reference; a null list shows no rows.
		this.groupList = groupList;
		this.mContext = context;
		this.mode = mode; 
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.apply_list, null);
			holder.apply_list_first_line = (View)convertView.findViewById(R.id.apply_list_first);
			holder.title = (TextView)convertView.findViewById(R.id.apply_list_title);
			holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
			convertView.setTag(holder);

			// Created only when a row is inflated; recycled rows keep this adapter and bindData
			// swaps its content.
			GroupGridItemAdapter gridViewAdapter = new GroupGridItemAdapter(mContext,mode);
			holder.gridView.setAdapter(gridViewAdapter);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//最上面一条不用显示分割线
		if(position == 0){
			holder.apply_list_first_line.setVisibility(View.GONE);
		}else{
			// Both branches set visibility because a recycled row may earlier have been the first
			// row.
			holder.apply_list_first_line.setVisibility(View.VISIBLE);
		}
		
		if(groupList != null){
			final CommonEntity group = groupList.get(position);
			holder.title.setText(group.getTitle());
			
			if(holder.gridView != null){
				// The cast relies on the GroupGridItemAdapter set when the row was inflated.
				GroupGridItemAdapter adapter = (GroupGridItemAdapter)holder.gridView.getAdapter();
				adapter.bindData(group.getItems());
			} 
		}
		return convertView;
	}

	private class ViewHolder {
		View apply_list_first_line;
		TextView title; //标题
		GridView gridView;
	}

}
