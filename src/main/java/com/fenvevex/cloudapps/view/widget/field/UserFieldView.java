/*
 * Field filled from a UserPicker. Each tap builds a picker from the field's getForeignerCloud
 * value and stores the chosen key and value through setValue, so nothing is kept between taps.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.view.View;

import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.UserPicker;

public class UserFieldView extends BaseFieldView {

	public UserFieldView(final BasePage page) {
		super(page);
		this.setSelectable();
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserPicker picker = new UserPicker(page,getField().getForeignerCloud());
				picker.setOnPicker(new BasePicker.OnPicker() {

					@Override
					public void picker(String key, String value) {

						setValue(key,value);
					}
				});
				picker.show();
			}
		});
	}

}
