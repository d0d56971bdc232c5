/*
 * A BaseFieldView subclass that only forwards the page to its parent constructor.
 */
package com.fenvevex.cloudapps.view.widget.field;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class RadioFieldView extends BaseFieldView {

	public RadioFieldView(BasePage page) {
		super(page);
	}
}
