/*
 * Picker that only calls the one-argument BasePicker constructor and adds nothing.
 */
package cloud.melvono.xui.widget.picker;

import cloud.melvono.xui.page.BasePage;

public class WebPicker extends BasePicker {

    public WebPicker(BasePage _page) {
        super(_page);

    }

}
