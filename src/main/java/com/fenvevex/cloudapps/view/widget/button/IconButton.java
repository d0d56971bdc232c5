/*
 * Square button whose width and height are both 40 dp, converted to pixels by DensityUtil, laid
 * out with LinearLayout params.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.util.DensityUtil;

public class IconButton extends Button {

    public IconButton(Context page) {
        super(page);
        int height = DensityUtil.dip2px(page, 40);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height, height);
        this.setLayoutParams(lp);
    }

}
