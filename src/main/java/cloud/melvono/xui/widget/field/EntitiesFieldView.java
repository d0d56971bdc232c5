/*
 * Selectable field that opens an EntitiesPicker over the field's foreign cloud, preselecting
 * earlier choices, and stores the picked name and id.
 */
package cloud.melvono.xui.widget.field;

import android.view.View;

import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.EntitiesPicker;

public class EntitiesFieldView extends BaseFieldView {

    public EntitiesFieldView(BasePage context) {
        super(context);
        setSelectable();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EntitiesPicker picker = new EntitiesPicker(page, getField().getForeignerCloud());
                // Passing selects lets a reopened picker show the previous choices; the delete
                // button clears them.
                picker.addSelectItem(selects);
                picker.setOnPicker(new BasePicker.OnPicker() {
                    @Override
                    public void picker(String name, String id) {
                        setValue(name, id);
                        // After a pick, the picker's selection list replaces selects for the next
                        // opening.
                        selects = picker.getSelects();
                    }
                });
                picker.show();
            }
        });
    }

}
