/*
 * Picker that adds nothing beyond its base constructor's behavior.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class WebPicker extends BasePicker {

	public WebPicker(BasePage page) {
		super(page);
	}

}
