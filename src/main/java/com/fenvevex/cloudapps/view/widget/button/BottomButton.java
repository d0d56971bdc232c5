/*
 * White-text button that shares a horizontal LinearLayout's width equally with its siblings: zero
 * width, weight 1, full height.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;

public class BottomButton extends Button {
    public BottomButton(Context context, String text){
        super(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Margins are raw pixels, 10 left and right and 8 top and bottom, not scaled by density.
        param.setMargins(10, 8, 10, 8);

        this.setText(text);
        this.setLayoutParams(param);
        this.setTextSize(14f);
        this.setTextColor(getResources().getColor(R.color.white));
    }
}
