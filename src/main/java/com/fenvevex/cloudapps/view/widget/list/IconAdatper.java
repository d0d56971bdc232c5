/*
 * Uses BaseListAdapter's row rendering unchanged and only passes the activity through.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;

public class IconAdatper extends BaseListAdapter {

    public IconAdatper(Activity context) {

        super(context);
    }

}
