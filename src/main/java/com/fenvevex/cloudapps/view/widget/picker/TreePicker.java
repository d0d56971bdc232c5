package com.fenvevex.cloudapps.view.widget.picker;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

/**
 * Declares a picker subclass whose constructor only passes the page to BasePicker.
 */
public class TreePicker extends BasePicker {

	public TreePicker(BasePage page) {
		super(page);
	}
}
