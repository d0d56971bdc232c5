/*
 * Shows the field's content with text editing switched off via setTextEdit(false).
 */
package com.fenvevex.cloudapps.view.widget.field;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class HtmlFieldView extends BaseFieldView {

    public HtmlFieldView(BasePage page) {
        super(page);
        setTextEdit(false);
    }
}
