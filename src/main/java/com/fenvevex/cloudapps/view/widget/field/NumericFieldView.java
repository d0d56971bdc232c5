/*
 * Makes a text-editable field whose keyboard accepts digits and a decimal point.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.text.InputType;

import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class NumericFieldView extends BaseFieldView {

    public NumericFieldView(BasePage page) {
        super(page);
        setTextEdit(true);
        // No sign flag is set, so the keyboard offers no minus sign.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
