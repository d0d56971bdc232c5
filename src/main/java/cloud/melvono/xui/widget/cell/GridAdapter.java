/*
 * Feeds a grid menu of AURL items: each cell inflates widget_gridmenu_adapter once, keeps its icon
 * and title views in a CanHolder tag for reuse, and shows the item's title and icon resource.
 */
package cloud.melvono.xui.widget.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.AURL;

import java.util.List;

//Grid网格的Adapter类
public class GridAdapter extends BaseAdapter {
	Context context;
	List<AURL> itemList;

	public GridAdapter(Context context, List<AURL> list) {
		this.context = context;
		this.itemList = list;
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
		// Ids are just positions in the item list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CanHolder holder; 
		if (convertView == null) {
			holder= new CanHolder(); 
			// With a null parent, the layout_ attributes on the layout's root are not applied at
			// inflation and the grid assigns its own params.
			convertView = View .inflate( context, R.layout.widget_gridmenu_adapter, null);
			holder.canIcon=(ImageView) convertView.findViewById( R.id.fast_list_grid_icon);
			holder.canTitle=(TextView) convertView.findViewById( R.id.fast_list_grid_title);
			convertView.setTag(holder);
		} else {
			holder=(CanHolder) convertView.getTag();
		}
		AURL bean=itemList.get(position);
		holder.canTitle.setText(bean.getTitle());
		// getIcon is used as a drawable resource id, not a loaded image.
		holder.canIcon.setImageResource(bean.getIcon());
		return convertView;
	}

	private class CanHolder {
		ImageView canIcon;
		TextView canTitle;
	}

}
