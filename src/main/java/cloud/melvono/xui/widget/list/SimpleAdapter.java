/*
 * Restyles the base adapter's row as a bare title, centered and wrapping its content, with the
 * icon, both subtitles and the divider line hidden.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SimpleAdapter extends BaseListAdapter {
	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

	public SimpleAdapter(Activity context) {
		super(context);
		lp1.setMargins(0,0,0,0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View retval= super.getView(position, convertView, parent);
		BaseViewHolder holder= (BaseViewHolder)retval.getTag();
		// The gravity set here is layout gravity, which centers the wrapped title inside its
		// parent; the same params object is shared by every row.
		lp.gravity=Gravity.CENTER;
		holder.title.setLayoutParams(lp);
		holder.icon.setVisibility(View.GONE);
		holder.subtitle1.setVisibility(View.GONE);
		holder.subtitle2.setVisibility(View.GONE);
		holder.item_line.setVisibility(View.GONE);
		holder.content_layout.setLayoutParams(lp1);
		return retval;

	}
}
