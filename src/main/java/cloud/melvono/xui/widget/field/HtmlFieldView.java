/*
 * Shows an HTML field value as plain text: modValue strips the markup with Html.fromHtml, reveals
 * the more button, then lets the textarea store it.
 */
package cloud.melvono.xui.widget.field;

import android.text.Html;
import android.text.Spanned;

import cloud.melvono.xui.page.BasePage;

public class HtmlFieldView extends TextareaFieldView {

    public HtmlFieldView(BasePage page) {
        super(page);
    }

    @Override
    public void modValue(final String text, String value){
        Spanned spanned = Html.fromHtml(text);
        showBtnMore();
        super.modValue(spanned.toString(), value);
    }

}
