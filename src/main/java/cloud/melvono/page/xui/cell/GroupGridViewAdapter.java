/*
 * Lists groups, each row showing a title and a nested GridView of that group's features. A row's
 * grid gets one GroupGridItemAdapter when the row is first inflated. When a row is reused, only
 * bindData swaps in the new group's items, so every nested grid keeps the mode given to this
 * adapter's constructor.
 */
package cloud.melvono.page.xui.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cloud.melvono.entity.CommonEntity;
import cloud.melvono.page.R;
import cloud.melvono.page.home.ApplyActivity;
import cloud.melvono.xui.page.BasePage;

import java.util.List;

public class GroupGridViewAdapter extends BaseAdapter
{

	private ApplyActivity mContext;
	private List<CommonEntity> groupList;
	/**
	 * Passed unchanged to each nested item adapter; it selects between opening features and
	 * toggling their selection.
	 */
	BasePage.PageMode mode = BasePage.PageMode.Normal;

	public GroupGridViewAdapter(List<CommonEntity> groupList, ApplyActivity context, BasePage.PageMode mode)
	{
		this.groupList = groupList;
		this.mContext = context;
		this.mode = mode;
	}

	@Override
	public int getCount()
	{
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return groupList == null ? null : groupList.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.apply_list, null);
			holder.apply_list_first_line = convertView.findViewById(R.id.apply_list_first);
			holder.title = (TextView) convertView.findViewById(R.id.apply_list_title);
			holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
			convertView.setTag(holder);
			// Created once per inflated row, and later binds reuse it through getAdapter.
			GroupGridItemAdapter gridViewAdapter = new GroupGridItemAdapter(mContext, mode);
			holder.gridView.setAdapter(gridViewAdapter);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row hides its top separator; other rows set it visible again because a
		// recycled row may come from position 0.
		if (position == 0)
		{
			holder.apply_list_first_line.setVisibility(View.GONE);
		}
		else
		{
			holder.apply_list_first_line.setVisibility(View.VISIBLE);
		}

		if (groupList != null)
		{

			CommonEntity group = groupList.get(position);
			holder.title.setText(group.getTitle());

			if (holder.gridView != null)
			{
				GroupGridItemAdapter adapter = (GroupGridItemAdapter) holder.gridView.getAdapter();
				// The group's item list is handed over by reference, so selection flags set in the
				// grid land on the group's own entities.
				adapter.bindData(group.getItems());
			}

		}
		return convertView;
	}

	private class ViewHolder
	{
		private View apply_list_first_line;

		private TextView title;

		private GridView gridView;
	}

}
