/*
 * A main-page menu entry inflates module_menu_item, shows the module's "key_name" value, and on
 * tap hands the same module object back to PageMainActivity.ShowModule.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageMainActivity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;

public class ModuleMenuItem extends LinearLayout {
	TextView lab_name;

	public ModuleMenuItem(final PageMainActivity context, final CloudJsonObject module) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_menu_item, this);
		lab_name = (TextView) findViewById(R.id.lab_name);
		lab_name.setText(module.getString("key_name"));
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The module captured at construction is passed back unchanged, so the activity
				// decides what opening it means.
				context.ShowModule(module);
			}
		});
	}
}
