/*
 * Header-bar button with blue text on a transparent background, 40 dp tall, as wide as its text
 * and with 10 px margins. setIcon turns it into a square icon button: it swaps the background for
 * the given resource and resizes the button to size by size.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.util.DensityUtil;

public class TopButton extends Button {

    /**
     * 40 dp in pixels, kept so that setIcon can reuse it as the side of the square.
     */
    int size = 0;

    public TopButton(Context page) {
        super(page);
        size = DensityUtil.dip2px(page, 40);
        this.setTextSize(16);
        this.setTextColor(getResources().getColor(R.color.textBlue));
        this.setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                size);
        lp.setMargins(10, 10, 10, 10);// 4个参数按顺序分别是左上右下
        this.setLayoutParams(lp);
    }

    public void setIcon(int rid) {
        this.setBackgroundResource(rid);
        // The new params are built without margins, so the 10 px margins set in the constructor no
        // longer apply once an icon is set.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,
                size);
        this.setLayoutParams(lp);
    }
}
