/*
 * Date field that opens a date picker seeded with the current value. It fills in the current date
 * when setDefvalue runs, when initData runs for the Add operation, and on a '*' modification. Each
 * of these passes ConvertUtil's date string through setValue(String), so text and value match.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.text.TextUtils;
import android.view.View;

import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.DateSelectorPicker;

import java.util.Date;

public class DateFieldView extends BaseFieldView {

    public DateFieldView(BasePage page) {
        super(page);
        this.setSelectable();
        this.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String defvalue = null;
                // An empty value passes null to the picker instead of the stored string.
                if (!TextUtils.isEmpty(getValue())) {
                    defvalue = getValue();
                }
                DateSelectorPicker dateSelectorPicker = new DateSelectorPicker(page, defvalue);
                dateSelectorPicker.setOnPicker(new BasePicker.OnPicker() {
                    public void picker(String text, String value) {
                        setValue(text, value);
                    }
                });
                dateSelectorPicker.show();
            }
        });
    }

    public void setDefvalue() {
        // Any configured default is applied first and then overwritten by the current date, so the
        // default text never stays.
        super.setDefvalue();
        if (field.getDefvalue() != null) {
            String defauleTime = ConvertUtil.DataToString(new Date());
            this.setValue(defauleTime);
        }
    }

    @Override
    public void modValue(String text, String value) {
        super.modValue(text, value);
        // The nested setValue calls modValue again with a date string rather than '*', so the
        // recursion stops after one level.
        if (text != null && TextUtils.equals("*", text)) {
            String defauleTime = ConvertUtil.DataToString(new Date());
            this.setValue(defauleTime);
        }
    }

    @Override
    public void initData(BaseFormView tabFormView, TableEntity table, FieldEntity field, String op, Integer reviewState) {
        super.initData(tabFormView, table, field, op, reviewState);
        // op must be non-null; this runs after super.initData so the field and form are bound
        // before setValue.
        if (op.equals("Add")) {
            if (field.getDefvalue() != null) {
                String defauleTime = ConvertUtil.DataToString(new Date());
                this.setValue(defauleTime);
            }
        }

    }
}
