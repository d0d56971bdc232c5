/*
 * Every constructor runs the BaseInput setup and then setClickable(true), giving a right-aligned
 * TextView, a visible btnMore and taps forwarded to the setClickListener listener.
 */
package com.fenvevex.cloudapps.view.widget.input;

import android.content.Context;
import android.util.AttributeSet;

public class TextInput extends BaseInput {

	public TextInput(Context context) {
		super(context);
		super.setClickable(true);
	}

	public TextInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
	}

	public TextInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setClickable(true);
	}

}
