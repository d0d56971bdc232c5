/*
 * Adapter for the apps inside one group, drawn as grid cells with an icon, a title, a check mark
 * and a divider line. bindData swaps in a new list and triggers a redraw. In Select mode a tap
 * toggles the entity's selected flag, reports it to ApplyActivity through selectFeature or
 * unselectFeature, and redraws so the check mark follows. In any other mode a tap builds a PageUri
 * from the entity's url and key_name JSON values and starts it.
 */
package com.fenvevex.cloudapps.view.widget.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.entity.PageUri;
import com.fenvevex.cloudapps.page.home.ApplyActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.IconManager;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 应用分组子项目适配器 </br>
 */
public class GroupGridItemAdapter extends BaseAdapter {


	/**
	 * Starts empty; bindData may replace it with null, which getCount, getItem and getView all
	 * treat as no items.
	 */
	private List<CommonEntity> itemList = new ArrayList<CommonEntity>();


	private ApplyActivity mContext;
	/**
	 * Fixed at construction; decides whether check marks are drawn and what a tap does.
	 */
	private BasePage.PageMode mode = BasePage.PageMode.Normal;
	
	/**
	 * 
	 * @param context
	 * @param mode Select,Normal
	 */
	public GroupGridItemAdapter(ApplyActivity context,BasePage.PageMode mode) {
		mContext = context;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the list by reference and redraws, so later changes to it need another refresh.
	 */
	public void bindData(List<CommonEntity> list) {
		itemList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.apply_gridview, null);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.apply_grid_view); 
			holder.icon = (ImageView) convertView.findViewById(R.id.apply_grid_icon);
			holder.more = (ImageView) convertView.findViewById(R.id.apply_grid_more);
			holder.title = (TextView) convertView.findViewById(R.id.apply_grid_title);
			holder.lin = (View)convertView.findViewById(R.id.apply_grid_lin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(itemList != null){
			final CommonEntity bean = itemList.get(position);
			IconManager.setFeatureIcon(mContext,holder.icon, bean.getIcon());
			holder.title.setText(bean.getTitle());
			//select mode	
			if(mode == BasePage.PageMode.Select){
				if(bean.getSelected()){
					holder.more.setImageResource(R.drawable.picker_checked);
				}else{
					holder.more.setImageResource(R.drawable.picker_unchecked);
				}
			}

			// 重用的视图先恢复分割线
			holder.lin.setVisibility(View.VISIBLE);
			// Dividers are hidden for the last cells. With at most 2 items all are hidden. With 6
			// items, positions 4 and 5 are hidden. With 5 items, only position 4 is hidden.
			if(itemList.size() <= 2){
				holder.lin.setVisibility(View.GONE);
			}else if(itemList.size() % 2 == 0){
				if(position >= itemList.size() - 2){
					holder.lin.setVisibility(View.GONE);
				}
			}else if(itemList.size() % 2 != 0){
				if(position >= itemList.size() - 1){
					holder.lin.setVisibility(View.GONE);
				}
			}
	
			// A layout without apply_grid_view gets no click handling, but the cell is still
			// shown.
			if(holder.item == null){
				return convertView;
			}
			
			// A new listener is set on every bind so a recycled cell acts on the entity now at its
			// position, not the one it showed before.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//选择模式
					if(mode == BasePage.PageMode.Select){
						
						if(bean.getSelected()){
							bean.setSelected(false);
							
							mContext.unselectFeature(bean);
							
						}else{
							bean.setSelected(true);
							
							mContext.selectFeature(bean);
						}
						//刷新界面选择状态
						notifyDataSetChanged();
						
					}else{
						CloudJsonObject jfeature = bean.getJsonObject();
						String url = jfeature.getString("url");
						String title = jfeature.getString("key_name");
						PageUri uri = new PageUri(title,url);
						uri.start(mContext);
					}
				}
			});
		}
		return convertView;
	}

	// 存放控件
	private class ViewHolder {
		RelativeLayout item;
		ImageView icon; //主图标
		ImageView more;  //选择
		TextView title; //标题
		View lin; //线
	}
	
}
