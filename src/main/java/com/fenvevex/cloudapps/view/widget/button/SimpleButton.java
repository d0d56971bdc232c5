/*
 * Button with a fixed text colour, a drawable background, a text size of 15 sp and raw-pixel
 * padding of 10 left, 18 top, 0 right and 15 bottom.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.content.Context;
import android.widget.Button;

import com.fenvevex.cloudapps.R;

public class SimpleButton extends Button {

    public SimpleButton(final Context page) {
        super(page);
        this.setTextColor(getResources().getColor(R.color.btn_ture));
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.form_addform_title));
        this.setPadding(10, 18, 0, 15);
        this.setTextSize(15);
    }
}
