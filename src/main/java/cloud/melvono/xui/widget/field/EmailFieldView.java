/*
 * Adds nothing to BaseFieldView; a caller still has to create the input, for example with
 * setTextEdit.
 */
package cloud.melvono.xui.widget.field;

import cloud.melvono.xui.page.BasePage;

public class EmailFieldView extends BaseFieldView {
    public EmailFieldView(BasePage context) {
        super(context);
    }
}
