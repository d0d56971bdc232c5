/*
 * Extends the phone field with an SMS button. The button validates the field's current value and
 * hands it to the system messaging app.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.button.IconButton;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

public class MobileFieldView extends PhoneFieldView {

    public MobileFieldView(BasePage page) {
        super(page);
        initToolbar();
    }

    /**
     * The SMS button is added to the field's toolbar next to what PhoneFieldView already adds.
     */
    public void initToolbar() {
        IconButton btnSms = new IconButton(page);
        btnSms.setBackgroundResource(R.drawable.icon_sms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getValue();
                // An empty value and a value failing the inherited isNumber check each stop with a
                // different toast. Only a value passing both checks builds the intent.
                if (phone.equals("")) {
                    Toast.makeText(page, "号码不能为空", 1500).show();
                } else {
                    if (!isNumber(phone)) {
                        Toast.makeText(page, "号码格式不正确", 1500).show();
                    } else {
                        // ACTION_SENDTO with a "smsto:" URI opens a messaging app addressed to the
                        // number.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                        page.startActivity(intent);
                    }
                }
            }
        });

        addButton(btnSms);
    }

}
