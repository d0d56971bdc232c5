/*
 * Wraps a form field whose value is a date and time chosen from a picker. Tapping the field opens
 * a DateTimeSelectorPicker seeded with the current value, and the picked text and value are
 * written back through setValue.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.view.View;

import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.DateTimeSelectorPicker;

public class DateTimeFieldView extends BaseFieldView {

    public DateTimeFieldView(final BasePage page) {
        super(page);
        setSelectable();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string counts as no value, so the picker gets null as its starting date
                // rather than "".
                String currentDate = null;
                if (getValue() != null && !"".equals(getValue())) {
                    currentDate = getValue();
                }
                DateTimeSelectorPicker picker = new DateTimeSelectorPicker(page, currentDate);
                picker.setOnPicker(new BasePicker.OnPicker() {
                    @Override
                    public void picker(String text, String value) {
                        setValue(text, value);
                    }
                });
                picker.show();
            }
        });

    }

}
