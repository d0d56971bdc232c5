/*
 * Selectable field that opens a CheckboxPicker of the field's configured items on tap and stores
 * the picked name and value through setValue.
 */
package cloud.melvono.xui.widget.field;

import android.view.View;
import android.widget.Toast;

import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.CheckboxPicker;

import java.util.List;

public class CheckboxFieldView extends BaseFieldView {
    private List<BaseListItem> items;
    public CheckboxFieldView(BasePage context) {
        super(context);
        setSelectable();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });
    }

    public void showPicker() {
        final CheckboxPicker picker = new CheckboxPicker(page, getField().getFieldName());
        // Options are reloaded from the field definition on every tap; a null or empty list shows
        // a no-data toast instead of an empty picker.
        items = BaseListItem.LoadOptions(getField().getItems());
        if (items != null && items.size() > 0) {
            picker.setItemList(items);
            picker.setOnPicker(new BasePicker.OnPicker() {
                @Override
                public void picker(String name, String value) {
                    setValue(name, value);
                }
            });
            picker.show();
        } else {
            Toast.makeText(page, "暂无数据", Toast.LENGTH_SHORT).show();
        }
    }

}
