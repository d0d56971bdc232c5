/*
 * Selectable field that opens a checkbox picker, titled with the field name, over options loaded
 * from the field's items. A picked text and value are stored through setValue, and an empty or
 * missing option list shows a short notice instead of the picker.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.view.View;

import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.CheckboxPicker;

import java.util.List;

/**
 * 复选框类型
 */

public class CheckboxFieldView extends BaseFieldView {

    private List<BaseListItem> items;

    public CheckboxFieldView(BasePage page) {
        super(page);
        this.setSelectable();
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void showPicker() {
        final CheckboxPicker booleanPick = new CheckboxPicker(page, getField().getFieldName());
        // Options are rebuilt on every tap, so the picker reflects the field's current items.
        items = BaseListItem.LoadOptions(getField().getItems());
        if (items != null && items.size() > 0) {
            booleanPick.setItemList(items);
            booleanPick.setOnPicker(new BasePicker.OnPicker() {
                public void picker(String text, String value) {
                    setValue(text, value);
                }
            });
            booleanPick.show();
        } else {
            Toast.makeText(page, "暂无数据", Toast.LENGTH_SHORT).show();
        }
    }
}
