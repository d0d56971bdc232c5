/*
 * Builds one labelled edit row for a form field from an inflated layout, showing the field's name
 * and starting value. A read-only field's edit box cannot take focus. On gaining focus the input
 * type becomes whole numbers for int fields or decimals for numeric fields. On losing focus the
 * typed text goes back to the activity through SetFieldValue, which is how edits reach the form.
 * The enter or next key clears focus and so triggers that save, and the row turns orange while
 * pressed.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.FieldEntity;

//这是一个专门显示字段控件的view
public class FormFieldView extends LinearLayout {
    private TextView labFieldName;
    private EditText txtFieldValue;
    private ImageView btnViewMore;
    private String value;
    private String value_id;

    private PageFormActivity context;
    private FieldEntity field;

    private Boolean readonly;

    public FormFieldView (PageFormActivity context, FieldEntity field, String value, String value_id, Boolean readonly) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Using this as the root attaches the layout's views to this row, so the findViewById
        // calls below search it.
        layoutInflater.inflate(R.layout.form_field_view, this);

        labFieldName = (TextView) findViewById(R.id.field_name);
        txtFieldValue = (EditText) findViewById(R.id.field_value);
        btnViewMore = (ImageView) findViewById(R.id.view_more);

        this.context = context;
        this.field = field;
        this.value = value;
        this.value_id = value_id;
        this.readonly = readonly;

        labFieldName.setText(field.getFieldName());
        field.getNotnull().booleanValue();

        txtFieldValue.setText(value);
        // Boolean.TRUE.equals treats a null readonly as editable, with no unboxing.
        if (Boolean.TRUE.equals(readonly)) {
            txtFieldValue.setFocusable(false);
            txtFieldValue.setFocusableInTouchMode(false);
        }


        // The listener fields are initialised before the constructor body runs, so they are
        // already set here.
        btnViewMore.setOnClickListener(moreClick);
        this.setOnClickListener(fieldClick);
        this.setOnTouchListener(fieldTouck);

        txtFieldValue.setOnFocusChangeListener(textFocus);
        txtFieldValue.setOnEditorActionListener(textAction);
    }

    private OnClickListener moreClick = new OnClickListener() {
        public void onClick(View v) {
        }
    };

    private OnClickListener fieldClick = new OnClickListener() {
        public void onClick(View v) {
        }
    };

    private OnTouchListener fieldTouck = new OnTouchListener() {
        public boolean onTouch(View arg0, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundResource(R.color.orange);
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                setBackgroundResource(R.color.white);
            }
            // Returning false leaves the touch unconsumed, so the row's click listener still
            // receives it.
            return false;
        }
    };

    private TextView.OnEditorActionListener textAction = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL is what the enter key reports; clearing focus fires textFocus's save
            // branch.
            if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
                txtFieldValue.clearFocus();
            }
            // Returning true consumes every editor action, so the default next-field move does not
            // happen.
            return true;
        }
    };

    private OnFocusChangeListener textFocus = new OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                // The input type is chosen at focus time; other data types keep the type from the
                // layout.
                if(field.getDataType().equals("int")) {
                    txtFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if(field.getDataType().equals("numeric")) {
                    int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    txtFieldValue.setInputType(inputType);
                }
            } else {
                // Saves on focus loss with a null third argument, so only the text is passed.
                EditText edit = (EditText)v;
                //失去焦点时保存该字段的值
                context.SetFieldValue(field, edit.getText().toString(), null);
            }
        }
    };


}
