/*
 * Picker that only passes the page to BasePicker and adds nothing else.
 */
package cloud.melvono.xui.widget.picker;

import cloud.melvono.xui.page.BasePage;

public class TreePicker extends BasePicker {

    public TreePicker(BasePage page) {
        super(page);
    }

}
