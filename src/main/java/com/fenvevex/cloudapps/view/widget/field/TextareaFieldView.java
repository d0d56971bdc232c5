/*
 * Field view that only calls setTextEdit(false) after the parent constructor.
 */
package com.fenvevex.cloudapps.view.widget.field;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class TextareaFieldView extends BaseFieldView {

	public TextareaFieldView(BasePage page) {
		super(page);
		setTextEdit(false);
	}

}
