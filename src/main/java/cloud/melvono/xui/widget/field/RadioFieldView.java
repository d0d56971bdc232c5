/*
 * Field view adding nothing to BaseFieldView; the constructor only passes the page up.
 */
package cloud.melvono.xui.widget.field;

import cloud.melvono.xui.page.BasePage;

public class RadioFieldView extends BaseFieldView {

	public RadioFieldView(BasePage page) {
		super(page);
	}

}
