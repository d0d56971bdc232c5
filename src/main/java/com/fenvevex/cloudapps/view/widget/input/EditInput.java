/*
 * Every constructor runs the BaseInput setup and then setTextEdit(true), so each instance holds
 * one single-line EditText inside inputView1.
 */
package com.fenvevex.cloudapps.view.widget.input;

import android.content.Context;
import android.util.AttributeSet;

public class EditInput extends BaseInput {

	public EditInput(Context context) {
		super(context);
		super.setTextEdit(true);
	}

	public EditInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setTextEdit(true);
	}

	public EditInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setTextEdit(true);
	}

}
