/*
 * A tap-only text row. Each constructor runs BaseInput's setClickable override after the layout is
 * inflated, which adds a right-aligned text view and shows btnMore. Taps then reach the listener
 * given to setClickListener.
 */
package cloud.melvono.xui.widget.input;

import android.content.Context;
import android.util.AttributeSet;

//纯文本输入框
public class TextInput extends BaseInput {

  public TextInput(Context context) {
    super(context);
    super.setClickable(true); // 可以点击
  }

  public TextInput(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setClickable(true); // 可以点击
  }

  public TextInput(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    super.setClickable(true); // 可以点击
  }

}
