/*
 * A text field that hides its input and checks the length when focus leaves. Stored text is always
 * shown as asterisks, however long the real value is.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

public class PasswordFieldView extends TextFieldView {


    public PasswordFieldView(final BasePage page) {
        super(page);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Validation only runs on focus loss with non-empty text. Lengths 8 to 16 inclusive turn
        // the text black. A 7-character entry shows a toast and turns red.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText)input;
                String str = editText.getText().toString();

                if (!hasFocus && !TextUtils.isEmpty(str)) {
                    if (str.length() >= 8 && str.length() <= 16) {
                        editText.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        Toast.makeText(page, "密码长度在8到16位", 1500).show();
                        editText.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            }
        });
    }

    /**
     * The single-argument setValue discards its argument and shows eight asterisks with an empty
     * value.
     */
    @Override
    public void setValue(String value) {
        super.setValue("********", "");
    }

    /**
     * Only the displayed text is masked. The real value still passes through to the parent.
     */
    @Override
    public void modValue(String text, String value) {
        super.modValue("********", value);
    }

}
