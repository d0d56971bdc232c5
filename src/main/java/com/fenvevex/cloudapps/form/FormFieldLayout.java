/*
 * Holds the state of one form field's row: the field metadata, the row layout, and a value widget
 * that is attached later through setValueView. It also caches the field's submitted value and its
 * display text. setFieldValue writes both the widget and the cache. getText and getValue read back
 * the live widget contents for free-text fields, and the cached value for entity, radio, select
 * and entities fields. For image fields, the constructor adds row listeners that open the camera
 * or a content picker, using the field id as the request code. addImageView and rmvImageView keep
 * the values list and the image container's children in step, index for index.
 */
package com.fenvevex.cloudapps.form;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;
import com.fenvevex.cloudapps.view.ImageViewActivity;
import com.fenvevex.cloudapps.view.WebviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FormFieldLayout {
	private FieldEntity field;
	private PageFormActivity context;
	/**
	 * Submitted value. For choice fields it can differ from the displayed text, because
	 * setFieldValue(text, value) stores the two separately.
	 */
	private String value = "";
	private String text = "";
	/**
	 * Paths or URLs of attached images, in the same order as the ImageViews inside valueView.
	 */
	private List<String> values = new ArrayList<String>();
	private TableEntity table;
	private LinearLayout layout;
	/**
	 * Widget showing the field's content. It must be set before getText, getValue or setFieldFocus
	 * is called, since they dereference it directly.
	 */
	private View valueView;
	private TextView titleView;
    private Boolean readonly;
    
	public FormFieldLayout(TableEntity table, final FieldEntity field, LinearLayout layout, PageFormActivity context, Boolean readonly){
		this.table = table;
		this.field = field;
		this.context = context;
		this.layout = layout;
		this.readonly = readonly;
		// Image listeners are attached here, so readonly must be non-null when an image field is
		// built; AddImageListener unboxes it.
		if(field.getDataType().equals("image")){
			AddImageListener();
		}
	}
	
	public String getText(){
		// The comparison is on the exact class, so a subclass of EditText falls through to the
		// branches below.
		if (valueView.getClass() == EditText.class) {
			EditText edit = (EditText) valueView;
			return edit.getText().toString();
		}else if (field.getDataType().equals("date")) {
			TextView text = (TextView) valueView;
			return text.getText().toString();
		}else{
			// Other widgets, such as the image container, return the cached display text.
			return this.text;
		}
	}
	
	public void setFieldValue(String value){
		// A null value is ignored; otherwise the text and the value become the same string.
		if(value != null){
			setFieldValue(value, null);
		}
	}
	
	public void setFieldValue(String text, String value){
		if (valueView != null) {
			// Only an exact TextView or EditText is updated; any other widget keeps its contents,
			// while the cache below is still updated.
			if (valueView.getClass() == TextView.class) {
				TextView textView = (TextView) valueView;
				textView.setText(text);
			} else if (valueView.getClass() == EditText.class) {
				EditText edit = (EditText) valueView;
				// Text is set only when it differs, so an unchanged edit keeps its cursor and does
				// not fire its text watchers again.
				if (!edit.getText().toString().equals(text)) edit.setText(text);
			}
		}
		// Without a separate value, the text doubles as the value: setFieldValue("Red") stores
		// value "Red" and text "Red".
		if (value != null) {
			this.value = value;
		} else {
			this.value = text;
		}
		this.text = text;
	}
	
	public void setFieldFocus(){
		if (valueView.getClass() == EditText.class) {
			EditText edit = (EditText) valueView;
			edit.requestFocus();
			edit.setFocusable(true);
		} 
	}

	
	public void addImageView(final String filename) {
		// Valid only for fields whose value view is a LinearLayout image container; any other view
		// type fails this cast.
		LinearLayout valueView = (LinearLayout) this.valueView;
		LinearLayout.LayoutParams image_lp = new  LinearLayout.LayoutParams(120, 160);

		ImageView image = new ImageView(context);

		image.setLayoutParams(image_lp);
		// Remote images get a preview parameter joined with '&', which treats the address as
		// already carrying a query string.
		if(filename.contains("http://")){
			String url =  filename + "&preview=true";
			CloudUtil.LoadImage(context, image, 
					url, null);
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 10 decodes at one tenth of the width and height: a 3000x4000 photo
			// becomes 300x400, about one hundredth of the memory.
			options.inSampleSize = 10;
			Bitmap bitmap = BitmapFactory.decodeFile(filename,options);
			image.setImageBitmap(bitmap);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap opens the full image at its original path, with the field id as the
				// request code.
				Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("title", "查看图片");
                intent.putExtra("url", filename);
                context.startActivityForResult(intent, field.getId());
			}
		});
		// The path is added in the same order as the thumbnail, so list index i matches child view
		// i.
		values.add(filename);
		valueView.addView(image);
	}
	
	public void rmvImageView(final String filename) {
		// indexOf finds the first match, so only one of several duplicate paths is removed; an
		// unknown path changes nothing.
		int index = values.indexOf(filename);
		if(index == -1) return;
		values.remove(index);
        
		LinearLayout valueView = (LinearLayout) this.valueView;
		// The same index removes the matching thumbnail, which depends on the ordering kept by
		// addImageView.
		valueView.removeViewAt(index);
		File file = new File(filename);
		// The boolean result is ignored, so a path with no local file is skipped silently.
		file.delete();
	}
	
	public void setFieldHint(final CloudJsonObject hint) {
		// The title becomes the field name, a colon, and the hint text.
		titleView.setText(field.getFieldName() + ": " + hint.getString("hint"));
		// 超链接设置
		if(hint.has("link")){
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The link part of the hint is appended unchanged after the table key name.
					String url = "api.do?op=Help" + 
							"&cloud=" + table.getKeyName() + "&" + hint.getString("link");
		            Intent intent = new Intent(context, WebviewActivity.class);
		            intent.putExtra("url", url);
		            intent.putExtra("title", "查看详情");
					context.startActivity(intent);
				}
			});
		}
	}
	
	public void AddImageListener(){
		// Read-only image rows get no listeners, so tapping them does nothing.
		if(!readonly){
			layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Integer max = field.getMax();
				// A null max means no limit; with max 3 and three images already attached, a toast
				// is shown instead of opening a picker.
				if (max != null && values.size() >= max){
					Toast.makeText(
							context,
							field.getFieldName() + "图片数量不能超过"
									+ max, Toast.LENGTH_SHORT).show();
				}else{
					if ("photo".equals(field.getSelectParam())) {
						// The returned capture file name is stored on the activity for later use.
						context.capture_file_name = SystemUtil.CallCamera(context,
								field.getId());
					}else{
			            Intent intent = new Intent();
			            // Any MIME type is accepted, and the openable category limits results to
			            // content that can be opened as a stream.
			            intent.setType("*/*");
			            intent.addCategory(Intent.CATEGORY_OPENABLE);
			            intent.setAction(Intent.ACTION_GET_CONTENT);
			            // The field id as the request code lets the activity tell which field the
			            // picked file is for.
			            context.startActivityForResult(intent, field.getId());
					}
				}
			}
		});
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Gives pressed feedback: orange while the finger is down, back to white on
				// release or cancel.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout.setBackgroundResource(R.color.orange);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					layout.setBackgroundResource(R.color.white);
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires.
				return false;
			}
		});
		}
	}

	public List<String> getValues() {
		// Returns the live list, not a copy; changes made through it affect rmvImageView.
		return values;
	}

	public void setValues(List<String> values) {
		// Replaces the list without touching the thumbnails, so callers must keep it aligned with
		// them.
		this.values = values;
	}

	public Boolean getReadonly() {
		return readonly;
	}

	public void setReadonly(Boolean readonly) {
		this.readonly = readonly;
	}

	public View getValueView() {
		return valueView;
	}

	public void setValueView(View valueView) {
		this.valueView = valueView;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}


	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public FieldEntity getField() {
		return field;
	}

	public void setField(FieldEntity field) {
		this.field = field;
	}


	public String getValue() {
		// Choice fields return the cached value (for example an id), because their widget shows
		// only a label.
		if(field.getDataType().equals("entity") || field.getDataType().equals("radio")
				|| field.getDataType().equals("select") 
				|| field.getDataType().equals("entities")){
			return value;
		}else{
			// Other fields read the widget's current text. An image container matches neither
			// branch and falls back to the cached value.
			if (valueView.getClass() == EditText.class) {
				EditText edit = (EditText) valueView;
				return edit.getText().toString();
			}else if (valueView.getClass() == TextView.class) {
				TextView text = (TextView) valueView;
				return text.getText().toString();
			}
		}
		return value;
	}

	public void show() {
		layout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
		layout.setVisibility(View.INVISIBLE);
	}
}
