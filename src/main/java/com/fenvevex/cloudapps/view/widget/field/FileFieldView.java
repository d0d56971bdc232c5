/*
 * A form field with no behaviour of its own beyond what BaseFieldView provides.
 */
package com.fenvevex.cloudapps.view.widget.field;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class FileFieldView extends BaseFieldView {


    public FileFieldView(BasePage page) {
        super(page);
    }

}
