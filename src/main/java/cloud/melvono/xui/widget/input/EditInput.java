/*
 * A single-line text input. Each constructor lets BaseInput inflate its layout and then adds an
 * EditText to the first input row. This order is needed because setTextEdit uses the inputView1
 * that initView looked up.
 */
package cloud.melvono.xui.widget.input;

import android.content.Context;
import android.util.AttributeSet;

//单行文本输入框
public class EditInput extends BaseInput {

  public EditInput(Context context) {
    super(context);
    super.setTextEdit(true);
  }

  public EditInput(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setTextEdit(true);
  }

  public EditInput(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    super.setTextEdit(true);
  }
}
