package cloud.melvono.xui.widget.picker;

import cloud.melvono.xui.page.BasePage;

/**
 * 装子表单的选择器基类
 */
public class BaseFormPicker extends BasePicker {

    /**
     * Adds nothing. height is the fraction of screen height, or null to wrap content.
     */
    public BaseFormPicker(BasePage page, Double height) {
        super(page, height);
    }
}
