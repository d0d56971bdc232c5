/*
 * Caches one menu row's icon, title and separator views so ApplymenuAdapter can reuse them through
 * the row tag.
 */
package com.fenvevex.cloudapps.view.widget.cell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MenuHolder {
	ImageView menuIcon;
	TextView menuTitle;
	View lin;
}
