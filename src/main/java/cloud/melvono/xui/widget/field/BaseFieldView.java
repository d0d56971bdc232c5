/*
 * A form field row: the layout supplies a title, a required-field marker, a hint line, input slots
 * and action buttons, and setTextEdit or setSelectable then creates the real input and stores it
 * in input. initData must run after that, because setReadonly casts input and only shows an error
 * toast while it is null. A single value is kept as display text plus an id, and multi-entry
 * fields use the values list; getValue reconciles the two. setValue and modValue write the input,
 * and on editable selectable fields they swap the more button for a delete button. The delete
 * button clears the value and swaps the buttons back, using the owning BaseFormView's field map
 * and auto-load.
 */
package cloud.melvono.xui.widget.field;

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
import android.widget.Toast;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.view.BaseFormView;
import cloud.melvono.xui.widget.button.FastButton;
import cloud.melvono.xui.widget.button.IconButton;
import cloud.melvono.xui.widget.list.BaseListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseFieldView extends RelativeLayout {
    protected TableEntity table;
    private TextView labTitle;
    private TextView labTitleNotNullFlag;
    private RelativeLayout marginView;
    private LinearLayout viewFieldbar;
    protected IconButton btnScan;
    protected IconButton btnVoice;
    public Button btnMore;
    public Button btnDel;
    public boolean isCanEditor = false;
    public BaseFormView baseFormView;
    /**
     * Id of the current value, null until one is set; for an EditText input getValue overwrites it
     * with the typed text.
     */
    protected String value = null;
    /**
     * Display text last passed to modValue, or last read from an EditText by getValue.
     */
    private String text = "";
    /**
     * Filled by addValue; when it is non-empty, getValue returns these joined instead of value.
     */
    protected List<String> values = new ArrayList<>();
    protected List<String> texts = new ArrayList<>();
    /**
     * Items chosen in a picker; EntitiesFieldView passes them back to preselect on reopen, and the
     * delete button clears them.
     */
    protected List<BaseListItem> selects = new ArrayList<>();
    protected TextView txtHint;
    protected LinearLayout inputView1;
    protected LinearLayout inputView2;
    protected View input;
    protected FieldEntity field;
    protected Boolean disabled = false;
    /**
     * Starts true, so setValue and modValue never show the delete button until setReadonly(false)
     * has run.
     */
    protected Boolean readonly = true;
    protected boolean selectable = false;
    public boolean modified = false;
    public BasePage page;
    /**
     * When true, a set value leaves the more button showing and the delete button hidden.
     */
    private boolean hiddenSendMore;
    private boolean hidden = false;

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
     * Inflates widget_field into this layout and keeps the child views; page is later used to
     * build inputs, show toasts and start activities.
     */
    private void initView(BasePage context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_field, this);
        page = context;
        labTitle = (TextView) this.findViewById(R.id.lab_title);
        labTitleNotNullFlag = (TextView) this.findViewById(R.id.lab_title_notnull_flag);
        btnMore = (Button) this.findViewById(R.id.btn_view);
        btnMore.setClickable(false);
        btnDel = (Button) this.findViewById(R.id.btn_del);
        txtHint = (TextView) this.findViewById(R.id.lab_hint);
        inputView1 = (LinearLayout) this.findViewById(R.id.input_view1);
        inputView2 = (LinearLayout) this.findViewById(R.id.input_view2);
        marginView = (RelativeLayout) this.findViewById(R.id.margin_view);
        viewFieldbar = (LinearLayout) this.findViewById(R.id.field_bar);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears text and id first, then looks in the form's field map for the first view
                // whose field id matches and calls setValue("") on it, which also triggers
                // auto-load for auto-load fields.
                modValue("", null);
                final Map<String, BaseFieldView> map = baseFormView.getFieldMap();
                if (map != null && map.size() > 0) {
                    Iterator it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        final BaseFieldView value = (BaseFieldView) entry.getValue();
                        if (value.getField().getId() == getField().getId()) {
                            value.setValue("");
                            selects.clear();
                            break;
                        }
                    }
                }
                // Reverses the swap done by setValue: the more button comes back and the delete
                // button goes.
                btnMore.setVisibility(VISIBLE);
                btnDel.setVisibility(GONE);
            }
        });
    }

    public void hideMargin() {
        marginView.setVisibility(GONE);
    }

    /**
     * 设置可编辑状态
     */
    public void setTextEdit(boolean singleLine) {
        // False tells setReadonly and the other methods to treat input as an EditText.
        selectable = false;
        EditText editText = new EditText(page);
        editText.setTextSize(16f);
        editText.setBackgroundResource(R.drawable.edit_text);
        editText.setSingleLine(singleLine);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Single-line inputs fill inputView1; multi-line inputs go into inputView2, top-aligned,
        // with at least five lines.
        if (singleLine) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            editText.setLayoutParams(params);
            editText.setMinLines(1);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            inputView1.addView(editText);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            editText.setLayoutParams(params);
            editText.setMinLines(5);
            editText.setGravity(Gravity.TOP);
            editText.setPadding(12, 0, 0, 0);
            inputView2.addView(editText);
        }
        input = editText;
    }

    /**
     * 设置可选择状态
     */
    public void setSelectable() {
        // True makes input a plain TextView; subclasses attach a click listener to the whole row
        // to open their picker.
        selectable = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final TextView txtValue = new TextView(page);
        txtValue.setLayoutParams(params);
        txtValue.setTextSize(16f);
        txtValue.setGravity(Gravity.CENTER_VERTICAL);
        txtValue.setBackgroundResource(R.drawable.edit_text);
        input = txtValue;
        inputView1.addView(txtValue);
        // Tints the row orange while pressed and white on release or cancel; returning false lets
        // the touch still reach the click listener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBackgroundResource(R.color.orange);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setBackgroundResource(R.color.white);
                }
                return false;
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param baseFormView
     * @param tableEntity
     * @param fieldEntity
     */
    public void initData(BaseFormView baseFormView, TableEntity tableEntity, FieldEntity fieldEntity, String op, Integer ReviewState) {
        this.table = tableEntity;
        this.field = fieldEntity;
        // Local copy that shadows the field; a disabled field, which depends on op and the review
        // state, is always forced read-only.
        boolean readonly = fieldEntity.getReadonly();
        disabled = fieldEntity.isDisabled(op, ReviewState);
        if (disabled) readonly = true;

        this.baseFormView = baseFormView;
        labTitle.setText(fieldEntity.getFieldName());
        // baseFormView must already be assigned, because the editable branch of setReadonly writes
        // baseFormView.isCanEdit.
        setReadonly(readonly);
    }

    /**
     * 失去焦点时按正则校验输入内容
     */
    protected void setRegexListener(final String regex) {
        // An empty or null regex attaches no listener at all.
        if (!TextUtils.isEmpty(regex)) {
            input.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The cast limits this to text-edit inputs.
                    EditText editText = (EditText) input;
                    String str = editText.getText().toString();
                    // Losing focus with non-empty text that fails the regex toasts the field hint,
                    // or a default format message, and turns the text red; gaining focus, or empty
                    // text, resets it to black.
                    if (!hasFocus && !TextUtils.isEmpty(str)) {
                        if (!SystemUtil.match(regex, str)) {
                            if (!TextUtils.isEmpty(field.getHint())) {
                                Toast.makeText(page, field.getHint(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(page, field.getFieldName() + "格式不正确", Toast.LENGTH_SHORT).show();
                            }
                            editText.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        editText.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            });
        }
    }

    public void setDefvalue() {
        // The default is a JSON object with "value" as display text and optional "id"; without an
        // id the text also serves as the id.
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
     * 设置是否只读
     *
     * @param readonly
     */
    public void setReadonly(boolean readonly) {
        // With no input, only a toast appears and the readonly flag is left unchanged.
        if (input == null)
            Toast.makeText(page, "字段初始化错误：" + field.getFieldName(), Toast.LENGTH_SHORT).show();

        else {
            this.readonly = readonly;
            if (readonly) {
                // Removing the click listener stops a tap from opening the subclass's picker.
                setOnClickListener(null);
                if (selectable) {
                    final TextView txtValue = (TextView) input;
                    txtValue.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    txtValue.setCursorVisible(false);
                    txtValue.setFocusable(false);
                    txtValue.setFocusableInTouchMode(false);
                    txtValue.setHint("暂无数据");
                    txtValue.setHintTextColor(page.getResources().getColor(R.color.gray));
                    txtValue.setTextColor(page.getResources().getColor(R.color.dark_gray));
                } else {
                    final EditText editText = (EditText) input;
                    editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    editText.setCursorVisible(false);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setKeyListener(null);
                    editText.setHint("暂无数据");
                    editText.setEnabled(false);
                    editText.setHintTextColor(page.getResources().getColor(R.color.gray));
                    editText.setTextColor(page.getResources().getColor(R.color.dark_gray));
                }
            } else {
                // Marks the owning form as having at least one editable field.
                baseFormView.isCanEdit = true;
                if (selectable) {
                    TextView txtValue = (TextView) input;
                    // Required fields add the required-field note to the hint and show the marker;
                    // INVISIBLE keeps the marker's space, so titles stay aligned.
                    if (field.getNotnull()) {
                        txtValue.setHint("点击选择（必填）");
                        labTitleNotNullFlag.setVisibility(VISIBLE);
                    } else {
                        txtValue.setHint("点击选择");
                        labTitleNotNullFlag.setVisibility(INVISIBLE);
                    }
                    txtValue.setHintTextColor(page.getResources().getColor(R.color.gray));
                    txtValue.setTextColor(page.getResources().getColor(R.color.dark_gray));
                    btnMore.setVisibility(VISIBLE);
                } else {
                    EditText editText = (EditText) input;
                    if (field.getNotnull()) {
                        editText.setHint("点击输入（必填）");
                        labTitleNotNullFlag.setVisibility(VISIBLE);
                    } else {
                        editText.setHint("点击输入");
                        labTitleNotNullFlag.setVisibility(INVISIBLE);
                    }
                    editText.setHintTextColor(page.getResources().getColor(R.color.gray));
                    editText.setTextColor(page.getResources().getColor(R.color.dark_gray));
                }
            }
            input.clearFocus();
        }
    }

    public boolean getDisabled() {
        return disabled;
    }

    /**
     * Disabling forces read-only; enabling again does not undo read-only.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) setReadonly(true);
    }

    /**
     * Index 0 puts the most recently added button first in the bar.
     */
    protected void addButton(IconButton iconButton) {
        viewFieldbar.addView(iconButton, 0);
    }

    /**
     * Turns the more button into a custom action; without an icon its background is removed, so
     * only the title shows.
     */
    public void setAction(final FastButton fastButton) {
        btnMore.setVisibility(VISIBLE);
        btnMore.setText(fastButton.getTitle());
        btnMore.setOnClickListener(fastButton.getOnClickListener());
        if (fastButton.getIcon() == null) {
            btnMore.setBackgroundResource(0);
        }
    }

    /**
     * Zero or negative ids leave the current background.
     */
    public void setActionIcon(int resId) {
        if (resId > 0) {
            btnMore.setBackgroundResource(resId);
        }
    }

    /**
     * Null is ignored; otherwise the text doubles as the id, so setValue("abc") stores text "abc"
     * and value "abc".
     */
    public void setValue(String valueName) {
        if (valueName != null) {
            setValue(valueName, valueName);
        }
    }

    /**
     * 设置值
     */
    public void setValue(String valueName, String id) {
        String old = value;
        // The value is written before autoLoad is called with this view, so dependent fields see
        // the new value.
        modValue(valueName, id);
        boolean isAutoload = false;
        if (getField().getAutoLoad()) {
            isAutoload = true;
        }
        if (isAutoload) baseFormView.autoLoad(this);
        if (!readonly) {
            // The swap needs all of: editable, selectable, non-empty text and id, and
            // hiddenSendMore off.
            if (selectable && id != null && !"".equals(id) && valueName != null && !"".equals(valueName)) {
                if (!isHiddenSendMore()) {
                    btnDel.setVisibility(VISIBLE);
                    btnMore.setVisibility(GONE);
                }
            }
        }
    }

    public void modValue(String valueName, String id) {
        // Set even when clearing to an empty value.
        modified = true;
        text = valueName;
        this.value = id;
        // Exact class comparison: any EditText subclass takes the TextView branch, which still
        // sets the text.
        if (input.getClass() == EditText.class) {
            ((EditText) input).setText(valueName);
            input.clearFocus();
        } else {
            ((TextView) input).setText(valueName);
            input.clearFocus();
        }

        if (!readonly) {
            if (selectable && id != null && !"".equals(id) && valueName != null && !"".equals(valueName)) {
                if (!isHiddenSendMore()) {
                    btnDel.setVisibility(VISIBLE);
                    btnMore.setVisibility(GONE);
                }
            }
        }
    }

    public void setFieldFocus() {
        // Does nothing until an input has been created.
        if (input != null) {
            input.requestFocus();
            input.setFocusable(true);
        }
    }

    /**
     * 标题提示
     *
     * @param hintObject
     */
    public void setFieldHint(final CloudJsonObject hintObject) {
        // Replaces the hint's paint flags with underline plus anti-aliasing and shows "FieldName:
        // hint".
        txtHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        txtHint.setText(field.getFieldName() + ": " + hintObject.getString("hint"));
        txtHint.setVisibility(View.VISIBLE);
        // Only a "link" key makes the hint clickable; the link string is appended as is after the
        // table key in the help URL opened in WebPage.
        if (hintObject.has("link")) {
            txtHint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "api.do?op=Help&cloud=" + table.getKeyName() + "&" + hintObject.getString("link");
                    Intent intent = new Intent(page, WebPage.class);
                    intent.putExtra("url", url);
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

    public void addValue(String id) {
        // The first added value clears the input's shown text; each id is stored in both values
        // and texts.
        if (values.size() == 0) {
            ((TextView) input).setText("");
        }
        modified = true;
        values.add(id);
        texts.add(id);
    }

    /**
     * Appends to the existing list and does not touch texts, the input or modified.
     */
    public void setValues(List<String> values) {
        this.values.addAll(values);
    }

    public Boolean getReadonly() {
        return this.readonly;
    }

    /**
     * Boxed overload that only stores the flag without updating the input; a call with a primitive
     * boolean resolves to the other setReadonly.
     */
    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isHiddenSendMore() {
        return this.hiddenSendMore;
    }

    public void setHiddenSendMore(boolean hiddenSendMore) {
        this.hiddenSendMore = hiddenSendMore;
    }

    public FieldEntity getField() {
        return this.field;
    }

    /**
     * Adds only the icon button; the caller attaches a click action through btnScan, as with
     * btnVoice below.
     */
    protected void addScanInput() {
        btnScan = new IconButton(page);
        btnScan.setBackgroundResource(R.drawable.scan_input);
        addButton(btnScan);
    }

    protected void addVoiceInput() {
        btnVoice = new IconButton(page);
        btnVoice.setBackgroundResource(R.drawable.speak);
        addButton(btnVoice);
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        // For an EditText this reads the typed text into both text and value, so every call marks
        // the field modified.
        if (input.getClass() == EditText.class) {
            text = ((EditText) input).getText().toString();
            value = text;
            modified = true;
        }
        if (getValues().size() > 0) {
            // A non-empty values list overrides the single value and is joined by
            // ConvertUtil.StringArrayToString.
            value = ConvertUtil.StringArrayToString(getValues().toArray());
        }
        return this.value;
    }

    /**
     * Returns the stored id without reading the input or the values list.
     */
    public String getValue1() {
        return this.value;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (!hidden) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setInputType(int inputType) {
        // Only an exact EditText accepts an input type; a selectable TextView ignores the call.
        if (this.input.getClass() == EditText.class) {
            final EditText editText = (EditText) input;
            editText.setInputType(inputType);
        }
    }


}
