/*
 * A labelled input row whose input slot is filled after construction, either by setTextEdit with
 * an editable box or by setClickable with tap-only text and a more button. Each constructor
 * inflates the shared layout into the row and looks up its parts, and subclasses then choose the
 * input kind. setValue keeps a displayed text apart from a stored value. initData ties the row to
 * a table and a field and sets the label from the field name.
 */
package cloud.melvono.xui.widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;

public class BaseInput extends RelativeLayout {
  protected Context context;

  /**
   * Points to whichever input was created last. Both kinds are TextView instances.
   */
  public View input;
  protected TextView labTitle;
  protected Button btnMore;
  protected LinearLayout inputView1;
  protected LinearLayout inputView2;
  private LinearLayout viewInputbar;

  private View view;
  private View lineAboveField;
  private View lineBelowField;
  private String value; // 保存选择的值
  private String text; // 保存选择的文本

  /**
   * Package-private and set by initData, so both stay null until it runs.
   */
  FieldEntity field; // 定义配置文件
  TableEntity table; // 数据库信息

  private boolean clickable = false; // 默认input不可点击
  /**
   * Receives taps on inputView1 once setClickable has run. It stays null until setClickListener is
   * called.
   */
  View.OnClickListener listener = null;

  public BaseInput(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public BaseInput(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  public BaseInput(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  /* 初始化 */
  public void initView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a non-null root the inflater attaches the layout to this row and returns the row
    // itself, so view refers to this object.
    view = inflater.inflate(R.layout.widget_input, this);

    labTitle = (TextView) findViewById(R.id.input_lab_title);
    btnMore = (Button) findViewById(R.id.input_btn_view);
    btnMore.setClickable(false);

    inputView1 = (LinearLayout) findViewById(R.id.input_view1);
    inputView2 = (LinearLayout) findViewById(R.id.input_view2);
    viewInputbar = (LinearLayout) findViewById(R.id.input_bar);

    lineAboveField = findViewById(R.id.line_above_field);
    lineBelowField = findViewById(R.id.line_below_field);
  }

  /**
   * textfield 方式 ；textarea 方式
   */
  public void setTextEdit(boolean singleLine) {
    // Each call makes a new editor and adds it. Calling twice leaves two editors, with input
    // pointing to the second.
    EditText input = new EditText(context);
    input.setTextSize(16);
    input.setBackgroundResource(R.drawable.edit_text);
    input.setSingleLine(singleLine);
    input.setImeOptions(EditorInfo.IME_ACTION_DONE);// 点击键盘隐藏

    // A single-line editor goes into inputView1, fills its height and centres text vertically. A
    // multi-line one goes into inputView2, is at least 5 lines tall and starts text at the top.
    if (singleLine) {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
      input.setLayoutParams(lp);
      input.setMinLines(1);
      input.setGravity(Gravity.CENTER_VERTICAL);
      inputView1.addView(input);
    } else {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      input.setLayoutParams(lp);
      input.setMinLines(5);
      input.setGravity(Gravity.TOP);
      inputView2.addView(input);
    }
    this.input = input;
  }

  /**
   * 触发点击事件 -- 设置为不可写
   */
  @Override
  public void setClickable(boolean clickable) {
    // Whatever the argument, this adds a tap-only text view and shows btnMore. The flag only
    // affects the clickable state and setFieldFocus.
    super.setClickable(clickable);
    this.clickable = clickable;

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    TextView input = new TextView(context);
    input.setLayoutParams(lp);
    input.setTextSize(16);
    input.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    input.setBackgroundResource(R.drawable.edit_text);
    this.input = input;
    inputView1.addView(input);

    btnMore.setVisibility(VISIBLE);
    // The tap goes to listener, which must be set through setClickListener before the first tap.
    inputView1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onClick(view);
      }
    });

  }

  public void setClickListener(OnClickListener listener) {
    this.listener = listener;
  }

  /* 设置值 */
  public void setValue(String text, String value) {
    // text is what shows and value is stored apart from it, for example a display name shown while
    // an id is kept.
    this.text = text;
    this.value = value;
    setInputValue(text);
  }

  public void setValue(String text) {
    // Null is ignored and the old text and value remain. Otherwise the text serves as both text
    // and value.
    if (text == null) {
      return;
    }
    setValue(text, text);
  }

  /* 获取值 */
  public String getValue() {
    return value;
  }

  public void setText(String text) {
    // Only stores the text. Unlike setValue, it does not change the display.
    this.text = text;
  }

  public String getText() {
    return text;
  }


  public View getLineAboveField() {
    return lineAboveField;
  }

  public View getLineBelowField() {
    return lineBelowField;
  }

  /* 填充input内容 */
  private void setInputValue(String input) {
    // An EditText is also a TextView, so this first test handles the inputs from both setTextEdit
    // and setClickable. With no input created yet, nothing is shown.
    if (this.input instanceof TextView) {
      ((TextView) this.input).setText(input);
    } else if (this.input instanceof EditText) {
      ((EditText) this.input).setText(input);
    }
  }

  public void initData(TableEntity table, FieldEntity field) {
    this.table = table;
    this.field = field;
    // field must not be null, because its name becomes the label.
    labTitle.setText(field.getFieldName());
  }

  public View getView() {
    return view;
  }

  public void setFieldFocus() {
    // Tap-only rows and rows without an input are skipped, so focus only goes to an editor.
    if (input != null && !clickable) {
      input.requestFocus();
      input.setFocusable(true);
    }
  }

}
