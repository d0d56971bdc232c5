/*
 * Phone field with an extra button that opens an SMS composer for the entered number.
 * PhoneFieldView's constructor has already added its contact and call buttons, because its own
 * initToolbar is private and runs first. This class's separate initToolbar then appends the SMS
 * button after them.
 */
package cloud.melvono.xui.widget.field;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.button.IconButton;

public class MobileFieldView extends PhoneFieldView {

	public MobileFieldView(final BasePage page) {
		super(page);
		initToolbar();
	}

	public void initToolbar() {
		IconButton btnSms = new IconButton(page);
		btnSms.setBackgroundResource(R.drawable.icon_sms);
		btnSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty value gets one toast, and a value that is not all digits (per isNumber)
				// gets another.
				String phone = getValue();
				if (phone.equals("")) {
					Toast.makeText(page, "号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!isNumber(phone)) {
					Toast.makeText(page, "号码格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
					page.startActivity(intent);
				}
			}
		});
		addButton(btnSms);
	}
}
