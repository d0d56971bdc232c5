/*
 * Editable text field that can validate input against a regular expression taken from the field's
 * select parameter. It grows to multiple lines once a value is set through modValue.
 */
package cloud.melvono.xui.widget.field;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.util.DensityUtil;
import cloud.melvono.xui.view.BaseFormView;

public class TextFieldView extends BaseFieldView {

	public TextFieldView(BasePage page) {
		super(page);
		setTextEdit(true);
	}

	@Override
	public void initData(BaseFormView baseFormView, TableEntity table, FieldEntity field, String op, Integer reviewState) {
		super.initData(baseFormView, table, field, op, reviewState);
		// A non-empty select parameter is used as the pattern for setRegexListener; otherwise no
		// check is added.
		if (!TextUtils.isEmpty(getField().getSelectParam()))
			setRegexListener(getField().getSelectParam());
	}

	@Override
	public void modValue(String text, String value) {
		((TextView) input).setSingleLine(false);
		((TextView) input).setMinHeight(DensityUtil.dip2px(page, 40));
		// The input is made multi-line with a 40dp minimum height and its container set to wrap
		// content, so longer text can expand the row before the base class stores it.
		ViewGroup.LayoutParams params = inputView1.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		inputView1.setLayoutParams(params);
		super.modValue(text, value);
	}

}
