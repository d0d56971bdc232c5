/*
 * Lets the user choose entities from the table named by the field's foreign cloud. Each tap builds
 * a new EntitiesPicker, and the picked display text and stored value go back through setValue.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.view.View;

import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.EntitiesPicker;

public class EntitiesFieldView extends BaseFieldView {

    public EntitiesFieldView(final BasePage page) {
        super(page);
        setSelectable();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's foreign cloud tells the picker which table to list.
                EntitiesPicker picker = new EntitiesPicker(page, getField().getForeignerCloud());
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
