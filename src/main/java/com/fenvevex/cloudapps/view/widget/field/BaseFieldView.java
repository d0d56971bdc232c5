/*
 * Base form input row, a RelativeLayout inflated from a field layout with a title, hint line,
 * action and delete buttons, and two input containers. A subclass first picks the input kind:
 * setTextEdit adds an EditText, and setSelectable adds a TextView that shows picked text. initData
 * then binds the form, table and field and applies read-only state, which needs the input to
 * exist. setValue stores text and value through the overridable modValue and can trigger the
 * form's auto-load. getValue reads back from an EditText or joins the list values.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.widget.button.FastButton;
import com.fenvevex.cloudapps.view.widget.button.IconButton;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据字段输入控件基础类
 */
public class BaseFieldView extends RelativeLayout {
    public BasePage page;//页面对象
    public BaseFormView baseFormView;//表格对象
    protected TableEntity table;
    protected FieldEntity field;//字段类型
    protected View input;//输入控件
    public Button btnMore;//选项按钮
    public Button btnDel;//删除值
    protected LinearLayout inputView1, inputView2;//输入框视图
    private TextView labTitle;//标题栏
    private TextView labTitleNotNullFlag;
    protected TextView txtHint;//提示栏
    private RelativeLayout marginView;
    private LinearLayout viewFieldbar;//按钮栏
    /**
     * null until a value is set; the delete button resets it to null.
     */
    protected String value = null;//值
    private String text = "";//显示
    /**
     * Multi-value storage filled by addValue; when non-empty, getValue returns the joined values
     * instead of value.
     */
    protected List<String> values = new ArrayList<>();//列表值
    protected List<String> texts = new ArrayList<>();//列表值
    /**
     * Starts true and is replaced by initData through setReadonly.
     */
    protected Boolean readonly = true;//是否只读
    private boolean selectable = false;//是否可选择
    /**
     * Set by modValue, addValue and every getValue on an EditText input; never reset in this
     * class.
     */
    public boolean modified = false;//已修改
    private boolean visiable = true;
    private boolean hiddenSendMore;//设置是否隐藏发送更多按钮

    public BaseFieldView(BasePage context) {
        super(context);
        initView(context);
    }

    public BaseFieldView(BasePage context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseFieldView(BasePage context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化View布局
     */
    private void initView(BasePage context) {
        // The layout is inflated into this view, so the findViewById calls below find its
        // children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_field, this);//设置布局文件
        page = context;
        labTitle = (TextView) findViewById(R.id.lab_title);
        labTitleNotNullFlag = (TextView) findViewById(R.id.lab_title_notnull_flag);
        btnMore = (Button) findViewById(R.id.btn_view);
        btnDel = (Button) findViewById(R.id.btn_del);
        // setAction later assigns an OnClickListener, which makes the button clickable again.
        btnMore.setClickable(false);
        txtHint = (TextView) findViewById(R.id.lab_hint);
        inputView1 = (LinearLayout) this.findViewById(R.id.input_view1);
        inputView2 = (LinearLayout) this.findViewById(R.id.input_view2);
        marginView = (RelativeLayout) this.findViewById(R.id.margin_view);
        viewFieldbar = (LinearLayout) this.findViewById(R.id.field_bar);

        //删除按钮控制
        btnDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清空当前值，并清空表单中同一字段的值，然后恢复选项按钮
                modValue("", null);
                // baseFormView is set only in initData. The loop finds the first form entry whose
                // field id equals this one's (compared with ==) and calls setValue("") on it. If
                // that entry is this view, the base setValue(String) leaves the value as "" rather
                // than null.
                Map<String, BaseFieldView> fieldViewMap = baseFormView.getFieldMap();
                if (fieldViewMap != null) {
                    if (fieldViewMap.size() > 0) {
                        Iterator iterator = fieldViewMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            BaseFieldView baseFieldView = (BaseFieldView) entry.getValue();
                            if (baseFieldView.getField().getId() == getField().getId()) {
                                baseFieldView.setValue("");
                                break;
                            }
                        }
                    }

                }
                // Reverses the button swap that modValue makes when a value is present.
                btnMore.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 隐藏边距视图
     */
    public void hideMargin() {
        marginView.setVisibility(View.GONE);
    }

    /**
     * 设置以文本输入框输入
     *
     * @param isSingleLine 是否是单行输入
     */
    public void setTextEdit(boolean isSingleLine) {
        // Single-line input fills inputView1; multi-line input goes into inputView2 with at least
        // five lines, top gravity and a 12 px left pad. Call before initData so setReadonly finds
        // an input.
        selectable = false;
        EditText editText = new EditText(page);
        editText.setTextSize(16);
        editText.setBackgroundResource(R.drawable.edit_text);
        editText.setSingleLine(isSingleLine);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (isSingleLine) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            editText.setLayoutParams(layoutParams);
            editText.setMinLines(1);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            this.inputView1.addView(editText);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            editText.setLayoutParams(layoutParams);
            editText.setMinLines(5);
            editText.setGravity(Gravity.TOP);
            editText.setPadding(12, 0, 0, 0);
            this.inputView2.addView(editText);
        }
        input = editText;
    }

    /**
     * 设置以下拉框形式输入
     */
    public void setSelectable() {
        // Pressing tints the row orange, and release or cancel turns it white; returning false
        // lets click listeners still receive the event.
        selectable = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView logView = new TextView(page);
        logView.setLayoutParams(layoutParams);
        logView.setTextSize(16);
        logView.setGravity(Gravity.CENTER_VERTICAL);
        logView.setBackgroundResource(R.drawable.edit_text);
        this.input = logView;
        this.inputView1.addView(logView);
        btnMore.setVisibility(View.VISIBLE);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    BaseFieldView.this.setBackgroundResource(R.color.orange);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    BaseFieldView.this.setBackgroundResource(R.color.white);
                }
                return false;
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param baseFormView 输入窗口
     * @param table        当前表格信息
     * @param field        当前字段信息
     * @param op           操作类型
     */
    public void initData(BaseFormView baseFormView, TableEntity table, FieldEntity field, String op, Integer reviewState) {
        this.table = table;
        this.field = field;
        // The field becomes read-only when flagged so, or when isEditable rejects the operation
        // and review state.
        boolean readonly = field.getReadonly();
        if (!field.isEditable(op, reviewState)) {// 不可编辑时强制只读
            readonly = true;
        }
        this.baseFormView = baseFormView;
        this.labTitle.setText(field.getFieldName());
        this.setReadonly(readonly);
        // 文本字段存在选择参数时设置正则监听
        if (TextUtils.equals("text", field.getDataType()) && !TextUtils.isEmpty(getField().getSelectParam())) {
            ((TextFieldView) this).setRegexListener();
        }
    }

    /**
     * 设置默认值
     */
    public void setDefvalue() {
        // 'value' supplies the display text and 'id' the stored value; without an id the text
        // doubles as the value through setValue(String).
        if (field.getDefvalue() != null) {
            String text = field.getDefvalue().getString("value");
            String value = field.getDefvalue().getString("id");
            if (value == null) {
                setValue(text);
            } else {
                setValue(text, value);
            }
        }
    }

    /**
     * 设置只读状态
     *
     * @param readonly 是否只读
     */
    public void setReadonly(boolean readonly) {
        // Without an input, because neither setTextEdit nor setSelectable ran, a toast names the
        // field and no state changes.
        if (input == null) {
            Toast.makeText(page, "字段初始化错误：" + field.getFieldName(), Toast.LENGTH_SHORT).show();
            return;
        }
        //设置状态
        this.readonly = readonly;
        if (readonly) //只读
        {
            // Clearing the row listener also disables the pickers that subclasses attach in their
            // constructors.
            this.setOnClickListener(null);
            btnMore.setVisibility(View.INVISIBLE);
            if (selectable) {
                // The cast matches how input was created: setSelectable makes a TextView and
                // setTextEdit an EditText.
                TextView logView = (TextView) input;
                logView.setImeOptions(EditorInfo.IME_ACTION_NONE);
                logView.setCursorVisible(false);
                logView.setFocusable(false);
                logView.setFocusableInTouchMode(false);
                logView.setHint("暂无数据");
                logView.setHintTextColor(page.getResources().getColor(R.color.gray));
                logView.setTextColor(page.getResources().getColor(R.color.textview_color));
            } else {
                EditText editText = (EditText) input;
                editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                editText.setCursorVisible(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setKeyListener(null);
                editText.setHint("暂无数据");
                editText.setEnabled(false);
                editText.setHintTextColor(page.getResources().getColor(R.color.gray));
                editText.setTextColor(page.getResources().getColor(R.color.textview_color));
            }
        } else {
            if (selectable) {
                TextView logView = (TextView) input;
                // Required fields get a '(必填)' hint and show the title flag; otherwise the flag
                // stays INVISIBLE, keeping its space.
                if (field.getNotnull()) {
                    logView.setHint("点击选择（必填）");
                    labTitleNotNullFlag.setVisibility(View.VISIBLE);
                } else {
                    logView.setHint("点击选择");
                    labTitleNotNullFlag.setVisibility(View.INVISIBLE);
                }
                logView.setHintTextColor(page.getResources().getColor(R.color.gray));
                logView.setTextColor(page.getResources().getColor(R.color.textview_color));
            } else {
                EditText editText = (EditText) input;
                if (field.getNotnull()) {
                    editText.setHint("点击输入（必填）");
                    labTitleNotNullFlag.setVisibility(View.VISIBLE);
                } else {
                    editText.setHint("点击输入");
                    labTitleNotNullFlag.setVisibility(View.INVISIBLE);
                }
                editText.setHintTextColor(page.getResources().getColor(R.color.gray));
                editText.setTextColor(page.getResources().getColor(R.color.textview_color));
            }
        }
        input.clearFocus();
    }

    /**
     * 添加按钮行为
     *
     * @param btn 行为按钮
     */
    public void addButton(IconButton btn) {
        viewFieldbar.addView(btn);
    }

    /**
     * 设置按钮行为
     *
     * @param btn 行为按钮
     */
    public void setAction(FastButton btn) {
        // Shows btnMore with the button's title and click handler; a button without an icon has
        // its background removed.
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setText(btn.getTitle());
        btnMore.setOnClickListener(btn.getOnClickListener());
        if (btn.getIcon() == null) {
            btnMore.setBackgroundResource(0);
        }
    }

    /**
     * 设置按钮图标
     *
     * @param icon 按钮背景
     */
    public void setActionIcon(int icon) {
        // Ids of zero or below are ignored and the current background stays.
        if (icon > 0) {
            btnMore.setBackgroundResource(icon);
        }
    }

    /**
     * 设置字段值
     *
     * @param name 显示值
     */
    public void setValue(String name) {
        // null is ignored; otherwise the text doubles as the value, e.g. setValue("A") stores text
        // "A" and value "A".
        if (name != null) {
            setValue(name, name);
        }
    }

    /**
     * 设置字段值
     *
     * @param name 显示值
     */
    public void setValue(String name, String value) {
        String oldValue = this.value;
        modValue(name, value);
        // getField() must be bound by initData first; with auto-load on, the form is notified
        // after modValue stores the value.
        boolean auto = getField().getAutoLoad();
        if (auto) {
            baseFormView.autoLoad(this);
        }
        // The delete button appears only for editable selectable fields whose text and value are
        // both non-empty and whose send-more button isn't hidden.
        if (!readonly && selectable && (value != null && !"".equals(value)) && (name != null) && (!"".equals(name)) && (!isHiddenSendMore())) {
            btnDel.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        }
    }

    /**
     * 设置字段值
     *
     * @param name 显示值
     */
    public void modValue(String name, String value) {
        // Overridable hook used by setValue and the delete button; subclasses react to '*' after
        // calling this.
        modified = true;
        this.text = name;
        this.value = value;
        // The exact class check sends EditText subclasses to the TextView branch, which still sets
        // the text because EditText extends TextView.
        if (input.getClass() == EditText.class) {
            ((EditText) input).setText(name);
            input.clearFocus();
        } else {
            ((TextView) input).setText(name);
            input.clearFocus();
        }

        // This only ever shows the delete button; the delete listener is what hides it again.
        if (!readonly && selectable && (value != null && !"".equals(value)) && (name != null) && (!"".equals(name)) && (!isHiddenSendMore())) {
            btnDel.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        }
    }

    public void setFieldFocus() {
        if (input != null) {
            input.requestFocus();
            input.setFocusable(true);
        }
    }


    /**
     * 设置提示信息
     */
    public void setFieldHint(final CloudJsonObject hint) {
        txtHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//下划线  防锯齿
        txtHint.setText(field.getFieldName() + ": " + hint.getString("hint"));
        txtHint.setVisibility(VISIBLE);
        if (hint.has("link")) {
            txtHint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help URL combines the table key name with the hint's link string and
                    // opens in WebPage; the hint is clickable only when 'link' exists.
                    String api = "api.do?op=Help&cloud=" + table.getKeyName() + "&" + hint.getString("link");
                    Intent intent = new Intent(page, WebPage.class);
                    intent.putExtra("url", api);
                    intent.putExtra("title", "查看详情");
                    page.startActivity(intent);
                }
            });
        }
    }

    public List<String> getTexts() {
        return texts;
    }

    public List<String> getValues() {
        return values;
    }

    public void addValue(String text) {
        // The first added entry clears the shown text; each string goes into both values and
        // texts.
        if (values.size() == 0) {
            ((TextView) input).setText("");
        }
        modified = true;
        values.add(text);
        texts.add(text);
    }

    public void setValues(List<String> list) {
        // Appends to values only, so values and texts can differ in length.
        values.addAll(list);
    }

    public Boolean getReadonly() {
        return readonly;
    }

    /**
     * Stores the flag without touching input or buttons; a primitive boolean argument, as in
     * initData, picks the other overload.
     */
    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isHiddenSendMore() {
        return hiddenSendMore;
    }

    public void setHiddenSendMore(boolean hiddenSendMore) {
        this.hiddenSendMore = hiddenSendMore;
    }

    public FieldEntity getField() {
        return field;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        // For an EditText input the typed text becomes both text and value on every read; a
        // non-empty values list then replaces value with its joined form.
        if (input.getClass() == EditText.class) {
            text = ((EditText) input).getText().toString();
            value = text;
            modified = true;
        }
        if (getValues().size() > 0) {
            value = ConvertUtil.StringArrayToString(getValues().toArray());
        }
        return value;
    }

    /**
     * 设置可视状态
     *
     * @param vis
     */
    public void setVisiable(boolean vis) {
        // visiable records the requested state separately from the platform visibility.
        visiable = vis;
        if (vis)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }

    public boolean isVisiable() {
        return visiable;
    }

    public void setInputType(int type) {
        // Only EditText inputs accept an input type; selectable TextViews ignore the call.
        if (this.input.getClass() == EditText.class) {
            EditText editText = (EditText) input;
            editText.setInputType(type);
        }
    }
}
