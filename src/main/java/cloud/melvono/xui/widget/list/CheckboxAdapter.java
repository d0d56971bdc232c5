/*
 * Takes the row built by the base adapter and restyles it as a single title line with a visible
 * checkbox, hiding the icon and both subtitles.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class CheckboxAdapter extends BaseListAdapter {
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public CheckboxAdapter(Activity context) {
		super(context);
		// lp1 has zero margins and is applied to the content layout so the row content fills the
		// full width.
		lp1.setMargins(0, 0, 0, 0);
	}

	List<BaseListItem> itemList;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View retval= super.getView(position, convertView, parent);
		BaseViewHolder holder= (BaseViewHolder)retval.getTag();
		// The styling is applied on every call rather than only at inflation, so every row the
		// base adapter returns, recycled or new, looks the same.
		holder.title.setLayoutParams(lp);
		holder.title.setGravity(Gravity.CENTER);
		holder.icon.setVisibility(View.GONE);
		holder.subtitle1.setVisibility(View.GONE);
		holder.subtitle2.setVisibility(View.GONE);
		holder.checkbox.setVisibility(View.VISIBLE);
		holder.content_layout.setLayoutParams(lp1);
		return retval;

	}

}
