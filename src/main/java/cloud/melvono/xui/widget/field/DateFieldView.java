/*
 * Selectable date field: a tap opens a DateSelectorPicker preset with the current value, and the
 * pick is stored through setValue. It also fills in today's date when the field has a default,
 * when adding a record, and when the text "*" is set.
 */
package cloud.melvono.xui.widget.field;

import android.text.TextUtils;
import android.view.View;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.BaseFormView;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.DateSelectorPicker;

import java.util.Date;

public class DateFieldView extends BaseFieldView {
    public DateFieldView(BasePage context) {
        super(context);
        setSelectable();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String defValue = null;
                // An empty current value passes null, leaving the picker to choose its own
                // starting date.
                if (!TextUtils.isEmpty(getValue())) defValue = getValue();
                final DateSelectorPicker picker = new DateSelectorPicker(page, defValue);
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

    @Override
    public void setDefvalue() {
        // After the configured default is applied, any non-null default is overwritten with
        // today's date from ConvertUtil.DataToString.
        super.setDefvalue();
        if (field.getDefvalue() != null) {
            setValue(ConvertUtil.DataToString(new Date()));
        }
    }

    @Override
    public void modValue(String value, String id) {
        // A "*" value becomes today's date; the inner setValue calls modValue again with the
        // formatted date, so it does not recurse further.
        super.modValue(value, id);
        if (value != null) {
            if (TextUtils.equals("*", value)) {
                setValue(ConvertUtil.DataToString(new Date()));
            }
        }
    }

    @Override
    public void initData(BaseFormView baseForm, TableEntity table, FieldEntity field, String op, Integer reviewState) {
        super.initData(baseForm, table, field, op, reviewState);
        // op must be non-null; an "Add" operation on a field with a default starts at today's
        // date.
        if (op.equals("Add") && field.getDefvalue() != null) {
            setValue(ConvertUtil.DataToString(new Date()));
        }
    }
}
