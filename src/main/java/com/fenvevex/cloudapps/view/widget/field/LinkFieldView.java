/*
 * A form field with no behaviour of its own beyond what BaseFieldView provides.
 */
package com.fenvevex.cloudapps.view.widget.field;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class LinkFieldView extends BaseFieldView {

    public LinkFieldView(BasePage page) {
        super(page);
    }

}
