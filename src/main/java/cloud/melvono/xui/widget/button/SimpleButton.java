/*
 * A button with the form title background, a fixed text colour, a text size of 15 and padding set
 * in raw pixels.
 */
package cloud.melvono.xui.widget.button;

import android.content.Context;
import android.widget.Button;

import cloud.melvono.xui.R;

public class SimpleButton extends Button {

    public SimpleButton(Context context) {
        super(context);
        this.setTextColor(getResources().getColor(R.color.btn_ture)); // 设置添加按钮字体颜色
        this.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.form_addform_title)); // 设置添加按钮背景
        // 设置添加与上方标题内容间距
        this.setPadding(10, 18, 0, 15);
        // 设置添加按钮字体大小
        this.setTextSize(15);

    }

}
