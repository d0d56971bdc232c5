/*
 * Styles a TextView as a filled oval badge: an oval GradientDrawable in the given background color
 * becomes its background. The given text, size and color sit centered inside 5-pixel padding.
 */
package cloud.melvono.chat.util;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class CircularTextviewBg
{
    public void setCircularShape(TextView textView, String defaultLv, int textsize, int textColor, int backgroudColor)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroudColor);
        gd.setShape(GradientDrawable.OVAL);//设置为圆形;
        textView.setText(defaultLv);
        textView.setTextSize(textsize);
        textView.setTextColor(textColor);
        textView.setPadding(5, 5, 5, 5);
        textView.setGravity(Gravity.CENTER);

        textView.setBackgroundDrawable(gd); //设置背景圆

    }
}
