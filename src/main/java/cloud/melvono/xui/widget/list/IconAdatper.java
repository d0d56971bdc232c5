/*
 * Uses the base list adapter's rows as they are.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;

public class IconAdatper extends BaseListAdapter {
	public IconAdatper(Activity context) {
		super(context);
	}
	
}
