/*
 * Editable field whose keyboard accepts numbers with a decimal point, through the number class
 * combined with the decimal flag.
 */
package cloud.melvono.xui.widget.field;

import android.text.InputType;

import cloud.melvono.xui.page.BasePage;

public class NumericFieldView extends BaseFieldView {

	public NumericFieldView(BasePage page) {
		super(page);
		setTextEdit(true);
		setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
	}
	
}
