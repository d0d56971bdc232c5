/*
 * Single-line editable text field that can check its content against a regex when the input loses
 * focus.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

/** 
 * Description: 文本控件 </br>
 */
public class TextFieldView extends BaseFieldView {

	public TextFieldView(BasePage page) {
		super(page);
		setTextEdit(true);
	}
	/**
	 * 正则表达式监听
	 */
	public void setRegexListener() {
		final String regex = getField().getSelectParam();
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText)input;
				String str = editText.getText().toString();
				// The check runs only on focus loss with non-empty text. Gaining focus or empty
				// text resets the color to black, so a valid value stays black.
				if (!hasFocus && !TextUtils.isEmpty(str)) {
					if (!SystemUtil.match(regex,str)) {
						// The field hint is preferred as the error message; without one the field
						// name plus a suffix is shown.
						if(!TextUtils.isEmpty(field.getHint())){
							Toast.makeText(page,field.getHint(), 1500).show();
						}else{
							Toast.makeText(page,field.getFieldName()+"格式不正确", 1500).show();
						}
						editText.setTextColor(getResources().getColor(R.color.red));
					}
				}else{
					editText.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
	}  
}
