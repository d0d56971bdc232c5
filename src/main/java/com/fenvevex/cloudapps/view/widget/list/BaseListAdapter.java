/*
 * Abstract adapter that fills widget_list_adapter rows from the BaseListItem list passed to bind,
 * recycling rows through a BaseViewHolder kept in each row's tag. Two flags shape every row:
 * showLine shows or hides the item_line divider, and checkbox shows or hides the checkbox, whose
 * image follows isChecked either way. It also keeps a protected SideSlipListView listener that its
 * setter stores and this class never reads.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.view.SideSlipListView;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BaseListItem> itemList;
	protected Activity ctx;
	/**
	 * Defaults to false, so rows hide their divider until setShowLine(true) is called.
	 */
	private boolean showLine;	
	/**
	 * Defaults to false, so checkboxes stay hidden until setCheckbox(true).
	 */
	private boolean checkbox = false;
	protected SideSlipListView.actionViewOnClickListener unClockViewOnClickListener;

    public BaseListAdapter(Activity context) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
    }
    /**
     * 设置checkbox是否可见
     */
    public void setCheckbox(Boolean b){
    	// The Boolean argument is unboxed on assignment, so passing null throws
    	// NullPointerException.
    	checkbox = b;
    }

    public void bind(List<BaseListItem> itemList) {
    	this.itemList = itemList;
    }
    public boolean getShowLine() {
    	return this.showLine;
    }
    
    public void setShowLine(boolean show) {
    	this.showLine = show;
    }
    

	@Override
    public int getCount() {
        // Has no null guard, so bind must be called with a list before the list view asks for the
        // count.
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the bound list changes order or size.
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = null;
        if (convertView == null) {
        	holder = new BaseViewHolder();
        	convertView = inflater.inflate(R.layout.widget_list_adapter, parent, false);
        	holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle1 = (TextView) convertView.findViewById(R.id.subtitle1);
            holder.subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
            holder.notice = (TextView) convertView.findViewById(R.id.notice);
            holder.trip = (TextView) convertView.findViewById(R.id.trip);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.img_checkbox);
            holder.item_line = (View) convertView.findViewById(R.id.item_line);
            holder.unlocking = (TextView) convertView.findViewById(R.id.unlock);
            holder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.leftView = (RelativeLayout) convertView.findViewById(R.id.left_view);
            convertView.setTag(holder);
        } else {
        	holder = (BaseViewHolder) convertView.getTag();
        }
		//判断是否显示ItemLine
		if(!this.getShowLine()) {
    		holder.item_line.setVisibility(View.GONE);
    	} else {
    		holder.item_line.setVisibility(View.VISIBLE);
    	}
		// A position past the end of the list returns the row without binding any item data.
		if (itemList != null && itemList.size() > position) {
			BaseListItem entity = itemList.get(position);

			holder.title.setText(entity.getTitle());
			holder.subtitle1.setText(entity.getSubtitle1());
			holder.subtitle2.setText(entity.getSubtitle2());
			holder.notice.setText(entity.getNotice());
			holder.trip.setText(entity.getTrip());
			
			String color = entity.getColor();
			// Only "red" and "orange" set the notice color; other values, including null, keep the
			// color the row already had.
			if ("red".equals(color)) {
				holder.notice.setTextColor(ctx.getResources().getColor(R.color.red));
			} else if ("orange".equals(color)) {
				holder.notice.setTextColor(ctx.getResources().getColor(R.color.orange));
			}
			
			//设置checkbox是否显示
			holder.checkbox.setVisibility(View.INVISIBLE);
			boolean isChecked = entity.isChecked();
			// Both branches choose the image from isChecked, and only visibility depends on the
			// flag; checkbox false with a checked item gives a hidden picker_checked image.
			if(checkbox){//可见
				holder.checkbox.setVisibility(View.VISIBLE);
				if (isChecked) {
					holder.checkbox.setImageResource(R.drawable.picker_checked);
				} else {
					holder.checkbox.setImageResource(R.drawable.picker_unchecked);
				}
			}else{//不可见
				holder.checkbox.setVisibility(View.INVISIBLE);
				if (isChecked) {
					holder.checkbox.setImageResource(R.drawable.picker_checked);
				} else {
					holder.checkbox.setImageResource(R.drawable.picker_unchecked);
				}
			}

			
		}
        return convertView;
    }
	
	/**
	 * Replaces any listener set earlier; null is stored as given.
	 */
	public void setUnClockViewOnClickListener(SideSlipListView.actionViewOnClickListener listener) {
		this.unClockViewOnClickListener = listener;
	}
	
	
}
