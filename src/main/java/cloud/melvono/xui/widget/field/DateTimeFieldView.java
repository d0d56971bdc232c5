/*
 * Selectable date-time field: a tap opens a DateTimeSelectorPicker preset with the current value,
 * and the picked name and value go through setValue.
 */
package cloud.melvono.xui.widget.field;

import android.view.View;

import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.DateTimeSelectorPicker;

public class DateTimeFieldView extends BaseFieldView {

    public DateTimeFieldView(BasePage context) {
        super(context);
        setSelectable();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String defValue = null;
                // A null or empty current value passes null, so the picker picks its own starting
                // point.
                if (!(getValue() == null || "".equals(getValue()))) defValue = getValue();
                final DateTimeSelectorPicker picker = new DateTimeSelectorPicker(page, defValue);
                picker.setOnPicker(new BasePicker.OnPicker() {
                    @Override
                    public void picker(String name, String value) {
                        setValue(name, value);
                    }
                });
                picker.show();
            }
        });
    }
}
