/*
 * Keeps direct references to the views of one list row; the adapters read it back from the row's
 * tag to show, hide or restyle these views.
 */
package cloud.melvono.xui.widget.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseViewHolder {
	public ImageView checkbox;
	public ImageView icon;
	public TextView trip;
	public TextView title;
	public TextView subtitle1;
	public TextView subtitle2;
	public TextView notice;
	public RelativeLayout leftView;
	public LinearLayout content_layout;
	public TextView unlocking;
	public View item_line;
}
