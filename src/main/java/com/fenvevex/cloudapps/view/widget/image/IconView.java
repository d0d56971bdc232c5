/*
 * Shows the drawable named by src, or hands that name to AppAction.LoadIcon when no such drawable
 * exists; a null src leaves the view empty.
 */
package com.fenvevex.cloudapps.view.widget.image;

import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class IconView extends android.widget.ImageView {

	public IconView(BasePage page, String src) {
		super(page);
		if (src == null) {
			return;
		}
		// drawable names cannot contain brackets or upper case letters
		src = src.replace("[", "_").replace("]", "_").toLowerCase();
		// getIdentifier returns 0 when nothing matches, and "Icon[2]" is looked up as "icon_2_".
		int resId = page.getResources().getIdentifier(src, "drawable", page.getApplication().getPackageName());
		if (resId > 0) {
			setImageResource(resId);
		} else {
			AppAction.LoadIcon(page, this, src);
		}
	}

}
