/*
 * Feeds an expandable list from BaseGroupItem groups: each group shows as a blue TextView with its
 * title, and each child is a widget_grid_adapter cell filled from one BaseListItem the same way
 * BaseGridAdapter fills its cells. Group and child counts read groupList directly, so bind has to
 * supply a list before the list view asks for them.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;

import java.util.List;

public class BaseGroupAdapter extends BaseExpandableListAdapter {

	private List<BaseGroupItem> groupList;
	private Activity ctx;
	private LayoutInflater inflater;

    public BaseGroupAdapter(Activity context) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
    }

    public void bind(List<BaseGroupItem> groupList) {
    	this.groupList = groupList;
    }
    
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's itemList gives its child count; BaseGroupItem starts it as an empty list,
		// so a group with no children reports zero.
		return groupList.get(groupPosition).itemList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
    	return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
    	return groupList.get(groupPosition).itemList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, so the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored and a new TextView is built on every call, so group headers are
		// never recycled.
		TextView tv = new TextView(ctx);
		tv.setText(groupList.get(groupPosition).title);
		tv.setTextColor(Color.BLUE);
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		BaseViewHolder holder = null;
        // Child cells are recycled through the BaseViewHolder stored in each cell's tag, so
        // findViewById runs only when a cell is first inflated.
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

		// Only the group position is range-checked; childPosition is used as given to index that
		// group's itemList.
		if (groupList != null && groupList.size() > groupPosition) {
			BaseListItem entity = groupList.get(groupPosition).itemList.get(childPosition);
			holder.title.setText(entity.getTitle());
			holder.subtitle1.setText(entity.getSubtitle1());
			holder.subtitle2.setText(entity.getSubtitle2());
			holder.notice.setText(entity.getNotice());
			holder.trip.setText(entity.getTrip());
			
			String color = entity.getColor();
			// Only "red" and "orange" change the notice color; any other value, including null,
			// leaves it as it was.
			if ("red".equals(color)) {
				holder.notice.setTextColor(ctx.getResources().getColor(R.color.red));
			} else if ("orange".equals(color)) {
				holder.notice.setTextColor(ctx.getResources().getColor(R.color.orange));
			}
			
			// The checkbox stays hidden for every child, while its image still follows isChecked.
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
