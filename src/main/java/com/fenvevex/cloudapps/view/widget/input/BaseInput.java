/*
 * A labeled form field built from the widget_input layout, into which a subclass adds one input
 * widget. setTextEdit adds an EditText, single-line into inputView1 or multi-line into inputView2.
 * setClickable adds a right-aligned TextView to inputView1, shows btnMore and forwards taps on
 * inputView1 to the listener from setClickListener. setValue keeps a display text and a separate
 * value and shows the text in the widget that input points to.
 */
package com.fenvevex.cloudapps.view.widget.input;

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

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;

public class BaseInput extends RelativeLayout {
	
	/**
	 * inflate with a non-null root attaches the layout and returns that root, so this holds this
	 * view itself.
	 */
	private View view;
	protected Context context;
	private boolean clickable = false;
	/**
	 * Called from the inputView1 tap handler without a null check, so it must be set through
	 * setClickListener before the field can be tapped.
	 */
	OnClickListener listener = null;

	protected TextView labTitle;
	protected LinearLayout inputView1;
	protected LinearLayout inputView2;
	protected Button btnMore;
	private LinearLayout viewInputbar;

	/**
	 * Points at the widget most recently added by setTextEdit or setClickable; each call adds a
	 * new widget, so calling both, or either twice, leaves extra widgets in the layout.
	 */
	public View input;

	private String text;
	private String value;

	FieldEntity field;
	TableEntity table;
	
	private View lineAboveField;
	private View lineBelowField;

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

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.widget_input, this);
		labTitle = (TextView) findViewById(R.id.input_lab_title);
		btnMore = (Button) findViewById(R.id.input_btn_view);
		btnMore.setClickable(false);
		inputView1 = (LinearLayout) findViewById(R.id.input_view1);
		inputView2 = (LinearLayout) findViewById(R.id.input_view2);
		viewInputbar = (LinearLayout) findViewById(R.id.input_bar);
		lineAboveField = (View)findViewById(R.id.line_above_field);
		lineBelowField = (View)findViewById(R.id.line_below_field);
	}

	public void setTextEdit(boolean isSigleLine) {
		EditText et = new EditText(context);
		et.setTextSize(16);
		et.setBackgroundResource(R.drawable.edit_text);
		et.setSingleLine(isSigleLine);
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);

		if (isSigleLine) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
			et.setLayoutParams(lp);
			et.setMinLines(1);
			et.setGravity(Gravity.CENTER_VERTICAL);
			inputView1.addView(et);
		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
			et.setLayoutParams(lp);
			et.setMinLines(5);
			et.setGravity(Gravity.TOP);
			inputView2.addView(et);
		}
		input = et;
	}

	/**
	 * Every call, including one with false, sets clickable, appends another TextView and shows
	 * btnMore.
	 */
	@Override
	public void setClickable(boolean value) {
		super.setClickable(value);
		clickable = value;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
		TextView tv = new TextView(context);
		tv.setLayoutParams(lp);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tv.setBackgroundResource(R.drawable.edit_text);
		input = tv;
		inputView1.addView(tv);
		btnMore.setVisibility(View.VISIBLE);
	    
		inputView1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setClickListener(OnClickListener clicky){
		listener = clicky;
	}

	/**
	 * text is what the widget shows and value is what getValue returns; setValue("Yes", "1")
	 * displays Yes and yields "1".
	 */
	public void setValue(String text, String value) {
		this.text = text;
		this.value = value;
		setInputValue(text);
	}

	/**
	 * A null text is ignored, leaving both stored strings and the widget unchanged.
	 */
	public void setValue(String text) {
		if (text != null) {
			setValue(text, text);
		}
	}

	public String getValue() {
		return value;
	}
	/**
	 * Updates only the stored text; the widget keeps showing what it had.
	 */
	public void setText(String tex){
		this.text = tex;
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
	private void setInputValue(String text) {
		if (input instanceof TextView) {
			((TextView) input).setText(text);
		} else if (input instanceof EditText) {
			((EditText) input).setText(text);
		}
	}
	
	public void initData(TableEntity table, FieldEntity field) {
		this.table = table;
		this.field = field;
		labTitle.setText(field.getFieldName());
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * Does nothing for clickable fields or before any input widget exists.
	 */
	public void setFieldFocus() {
		if (input != null && !clickable) {
			input.requestFocus();
			input.setFocusable(true);
		}
	}
}
