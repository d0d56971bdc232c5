/*
 * Editable text field that hides typed characters and flags lengths outside 8 to 16 when focus
 * leaves. It shows a fixed mask instead of the stored text.
 */
package cloud.melvono.xui.widget.field;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;

public class PasswordFieldView extends TextFieldView {

	public PasswordFieldView(BasePage page) {
		super(page);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				EditText editText = (EditText) input;
				String str = editText.getText().toString();
				// The check runs only when focus is lost with non-empty text: 7 characters turn
				// the text red and show a toast, while 8 to 16 characters restore black.
				if (!focus && !TextUtils.isEmpty(str)) {
					if (str.length()<8 || str.length()>16) {
						Toast.makeText(page, "密码长度在8到16位", Toast.LENGTH_SHORT).show();
						editText.setTextColor(getResources().getColor(R.color.red));
					}else{
						editText.setTextColor(getResources().getColor(R.color.black));
					}
				}
			}
		});
	}

	@Override
	public void setValue(String value) {
		// Whatever is passed, the display shows the mask and the value is set empty.
		super.setValue("********", "");
	}
	
	@Override
	public void modValue(String text, String value) {
		// Keeps the real value but replaces the display text with the mask.
		super.modValue("********", value);
	}

}
