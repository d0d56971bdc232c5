/*
 * A BaseFieldView subclass that only forwards the page to its parent constructor.
 */
package com.fenvevex.cloudapps.view.widget.field;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class SwitchFieldView extends BaseFieldView {

	public SwitchFieldView(BasePage page) {
		super(page);
	}

}
