/*
 * Empty RelativeLayout subclass that adds nothing beyond the plain constructor.
 */
package com.fenvevex.cloudapps.view.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class ProgressView extends RelativeLayout {

    public ProgressView(Context context) {
        super(context);
    }

}
