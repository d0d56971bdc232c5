/*
 * Builds the Android views for one form field from its field definition, picking the value widget,
 * an optional side button and the tap handlers by the field's data type, and also sets icons and
 * routes "add" actions. AddFormView is the entry point. It makes a row layout and wraps it in a
 * FormFieldLayout registered in viewMap under the field key. It then adds a title label and calls,
 * for the matching type, one helper that builds the value view or button and one that attaches
 * click and touch handlers to the whole row. The handlers call back into PageFormActivity
 * (setActiveLayout, SelectEntity, SelectNextFocus), open dialogs, or start other activities for a
 * result, using the field id as the request code so the returning result can be matched to its
 * field.
 */
package com.fenvevex.cloudapps.uitl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tool.DateTimePickDialogUtil;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.activity.SignInMapActivity;
import com.fenvevex.cloudapps.bean.ActionEntity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.form.FormFieldLayout;
import com.fenvevex.cloudapps.view.BarCodeActivity;
import com.fenvevex.cloudapps.view.ContactActivity;
import com.fenvevex.cloudapps.view.ImageViewActivity;
import com.fenvevex.cloudapps.view.WebviewActivity;

import java.util.Map;

/**
 * Suppresses lint warnings for framework calls newer than the minimum API level, such as
 * View.setBackground used for the barcode search icon below.
 */
@SuppressLint("NewApi")
public class FormUtil {

	public static Integer FieldValueFontSize = 13;
	public static Integer FieldTitleFontSize = 15;

	// 水平分隔线
	public static LinearLayout AddHorizontalLine(Activity ctx, int color) {
		// The line is a LinearLayout one pixel tall, stretched to the parent's width. color is a
		// resource id handed to setBackgroundResource, so it must name a color or drawable
		// resource, not a raw ARGB value.
		LinearLayout layout = new LinearLayout(ctx);
		LinearLayout.LayoutParams layout_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layout.setLayoutParams(layout_lp);
		layout.setBackgroundResource(color);
		return layout;
	}

	// 垂直分隔线
	public static LinearLayout AddVerticalLine(Activity ctx, int color) {
		// One pixel wide and a fixed 40 pixels tall. LayoutParams sizes are raw pixels, so the
		// line's physical height changes with screen density.
		LinearLayout layout = new LinearLayout(ctx);
		LinearLayout.LayoutParams layout_lp = new LinearLayout.LayoutParams(1,
				40);
		layout.setLayoutParams(layout_lp);
		layout.setBackgroundResource(color);
		return layout;
	}

	// 表单域
	public static FormFieldLayout AddFormView(Map<String, FormFieldLayout> viewMap,
			final PageFormActivity ctx, final TableEntity table,
			final FieldEntity field, final CloudJsonObject object,
			final Map<String, String> entity, Boolean readonly, String text,
			String value) {
		// 空白分隔
		LinearLayout layout = new LinearLayout(ctx);
		// The outer row for the whole field: it holds the title/value block and then the optional
		// show and action buttons. Margins are 15 pixels left, top and bottom.
		LinearLayout.LayoutParams layout_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_lp.setMargins(15, 15, 0, 15);
		layout.setLayoutParams(layout_lp);
		// The FormFieldLayout owns the row. Later steps store the title view, the value view and
		// the displayed value in it.
		final FormFieldLayout input = new FormFieldLayout(table, field, layout, ctx, readonly);
		// Keyed by the field's key name, so a second field with the same key replaces the earlier
		// entry in viewMap.
		viewMap.put(field.getKeyName(), input);
		// The title/value block is the screen width minus 70 pixels, which leaves room for the
		// 50-pixel action button on the same row. For example, on a 720-pixel-wide display the
		// block is 650 pixels wide.
		LinearLayout.LayoutParams field_lp = new LinearLayout.LayoutParams(
				ctx.getWindowManager().getDefaultDisplay().getWidth() - 70,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		field_lp.setMargins(5, 5, 0, 15);
		// 按钮布局
		LinearLayout.LayoutParams action_lp = new LinearLayout.LayoutParams(50,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The action button is 50 pixels wide and centred vertically next to the field block.
		action_lp.gravity = Gravity.CENTER;

		// Same size and centring as the action button, used for the file download button.
		LinearLayout.LayoutParams view_lp = new LinearLayout.LayoutParams(50,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view_lp.gravity = Gravity.CENTER;
		// 域标题文字布局
		LinearLayout.LayoutParams title_lp = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 35);
		// 值文字布局
		LinearLayout.LayoutParams value_lp = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 65);

		// 域控件
		LinearLayout fieldView = new LinearLayout(ctx);
		// Text areas and HTML fields stack the label above the value. Every other type puts them
		// side by side.
		fieldView.setLayoutParams(field_lp);
		// 如果是文本域，修改域字段显示模式
		if (field.getDataType().equals("textarea")
				|| field.getDataType().equals("html")) {
			fieldView.setOrientation(LinearLayout.VERTICAL);

		} else {
			fieldView.setOrientation(LinearLayout.HORIZONTAL);
		}

		// Added first, so the block sits to the left of any show or action button that is added at
		// the end.
		layout.addView(fieldView);
		// 名称字段
		TextView label = new TextView(ctx);
		label.setText(field.getFieldName() + " : ");
		label.setTextSize(16);
		label.setGravity(Gravity.TOP);
		label.setTextColor(ctx.getResources().getColor(R.color.textTure));
		label.setPadding(15, 0, 0, 0);
		// Only in horizontal mode does the label get the 35-weight params. Paired with the
		// 65-weight value params below, this splits the block width 35:65 between title and value.
		// In vertical mode the label keeps default params and the value spans the full width
		// beneath it.
		if (fieldView.getOrientation() == LinearLayout.HORIZONTAL) {
			label.setLayoutParams(title_lp);
		}
		fieldView.addView(label);
		input.setTitleView(label);
		// Final and assigned exactly once in each type branch below, then attached after the
		// branches.
		final View valueView;
		// 按钮
		ImageView showView = null;
		ImageView actionView = null;
		// Plain text area. The row is wired so a tap focuses the editor when the form is editable.
		if (field.getDataType().equals("textarea")) {
			// 文本域
			valueView = AddTextarea(ctx, field, readonly, text);
			AddTextAreaListener(ctx, field, readonly, layout, valueView);
			input.setValueView(valueView);
			input.setFieldValue(text);
		} else if (field.getDataType().equals("html")) {
			// HTML
			valueView = AddTextarea(ctx, field, readonly, text);
			// The html branch gets a "more" button only when readonly and non-empty (see AddHtml).
			// AddHtmlListener gives the row an HTML viewer only when the value view is not an
			// EditText, which is the readonly case.
			actionView = AddHtml(ctx, field, readonly, text);
			AddHtmlListener(ctx, field, readonly, layout, valueView, text);
			input.setValueView(valueView);
		} else if (field.getDataType().equals("datetime")
				|| field.getDataType().equals("date")) {
			// 日期
			valueView = AddFieldValue(ctx, input, readonly, text);
			// 选择按钮
			actionView = AddDateTime(ctx, field, readonly);
			// Dates and datetimes show the value as text. A tap on the row opens the picker
			// dialog, which writes back through the FormFieldLayout.
			AddDateTimeListener(ctx, input, readonly, layout, valueView);
			input.setValueView(valueView);
			input.setFieldValue(text);

		} else if (field.getDataType().equals("select")
				|| field.getDataType().equals("radio")
				|| field.getDataType().equals("checkbox")) {
			// Choice fields set the value view before attaching the listener. The dialog later
			// writes the chosen text and option value through this FormFieldLayout.
			valueView = AddFieldValue(ctx, input, readonly, text);
			input.setValueView(valueView);
			actionView = AddSelectField(ctx, readonly);
			AddSelectListener(ctx, input, readonly, layout, entity, valueView);
			// Pairs the shown text with its stored value. When text is null nothing is set, so the
			// "tap to select" hint stays visible.
			if (text != null) {
				input.setFieldValue(text, value);
			}
		} else if (field.getDataType().equals("entity")
				|| field.getDataType().equals("entities")) {
			valueView = AddFieldValue(ctx, input, readonly, text);
			input.setValueView(valueView);
			actionView = AddEntity(ctx, field, readonly);
			// The field keyed review_entity opens a reviewer picker scoped to this table and
			// record. Every other entity field uses the generic picker on its foreign cloud.
			if(field.getKeyName().equals("review_entity")==true){
				AddReviewerListener(ctx, table, input, readonly, layout, entity,
						valueView);
			}else{
				AddEntityListener(ctx, input, readonly, layout, entity,
						valueView);
			}
			if (text != null) {
				input.setFieldValue(text, value);
			}

		} else if (field.getDataType().equals("link")) {
			// 链接
			valueView = AddInput(ctx, field, true, text);
			// Link values are always built as a non-editable label (readonly forced to true). The
			// picker button and the row listener still follow the caller's readonly flag.
			input.setValueView(valueView);
			actionView = AddEntity(ctx, field, readonly);
			AddEntityListener(ctx, input, readonly, layout, entity, valueView);
		} else if (field.getDataType().equals("address")) {
			// 地址
			valueView = AddFieldValue(ctx, input, readonly, text);
			// Both the side button and the row open the map picker. Its result comes back under
			// the field id as the request code.
			actionView = AddAddress(ctx, field, readonly);
			AddAddressListener(ctx, field, readonly, layout, entity, valueView);
			input.setValueView(valueView);
			input.setFieldValue(text);

		} else if (field.getDataType().equals("image")) {
			// The preview row holds one thumbnail per stored image name and serves as this field's
			// value view.
			LinearLayout preview = new LinearLayout(ctx);
			LinearLayout.LayoutParams preview_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			preview.setLayoutParams(preview_lp);
			LinearLayout.LayoutParams iamgev = new LinearLayout.LayoutParams(
					120, 160);

			// Camera button. It exists only when the form is editable.
			actionView = AddImage(ctx, field, readonly, text);
			input.setValueView(preview);
			// Stored images are a comma-separated list. Empty pieces are skipped, so
			// "a.jpg,,b.jpg" adds two thumbnails. The full original string is then put into entity
			// under the field key.
			if (text != null && !text.equals("")) {
				String values[] = text.split(",");
				for (String value0 : values) {
					if (!value0.equals("")) {
						input.addImageView(value0);
					}
				}
				entity.put(field.getKeyName(), text);
			}
			valueView = preview;
			input.setValueView(preview);
		} else if (field.getDataType().equals("file")) {
			// 文件域
			valueView = AddInput(ctx, field, readonly, text);
			// File names are shown in a plain input. The download button appears only when a name
			// is present.
			input.setValueView(valueView);
			if (text != null && !text.equals("")) {
				// The file name is URL-encoded before it is appended to the download URL.
				String url = CloudUtil.GetURL(ctx, "api.do" + "?op=Download"
						+ "&cloud=" + table.getKeyName() + "&filename=" + Uri.encode(text));
				// The download URL names the table's cloud and the encoded file name. The button
				// confirms the download before fetching it.
				showView = AddFileShow(ctx, table, object, field, entity,
						readonly, url);
				input.setFieldValue(text);

			}

		} else {
			// 普通域
			valueView = AddInput(ctx, field, readonly, text);
			// Default text input. The row listener focuses the editor, and the keyboard Done
			// action moves focus to the next field.
			AddInputListener(ctx, field, readonly, layout, entity, valueView);
			input.setValueView(valueView);
			input.setFieldValue(text);
		}
		if (valueView != null) {
			// 如果是普通内容的显示模式，设置宽度
			if (fieldView.getOrientation() == LinearLayout.HORIZONTAL) {
				// Only horizontal rows get the 65-weight value width. Vertical rows leave the
				// value at its own params under the label.
				valueView.setLayoutParams(value_lp);
			}
			fieldView.addView(valueView);
		}

		if (showView != null) {
			// The show button is added before the action button, so the download icon sits left of
			// any action icon.
			showView.setLayoutParams(view_lp);
			layout.addView(showView);
		}
		if (actionView != null) {
			// Side buttons go on the outer row, not the title/value block, so they stay to the
			// right of the fixed-width block.
			actionView.setLayoutParams(action_lp);
			layout.addView(actionView);
		}
		// The returned FormFieldLayout is the same object stored in viewMap.
		return input;
	}

	public static View AddFieldValue(final PageFormActivity ctx,
			final FormFieldLayout layout, Boolean readonly, String value) {
		// The field definition is read back from the FormFieldLayout, so the caller must have
		// built it with the field.
		final FieldEntity field = layout.getField();
		final TextView view;
		// Barcode fields get an editable search box instead of a read-only label. Its typed text
		// is sent as a keyword lookup on the foreign cloud.
		if (field.isBarcode()) {
			final EditText input = new EditText(ctx);
			view = input;
			input.setWidth(200);
			input.setTextSize(16);
			input.setBackgroundResource(R.drawable.edit_text);
			input.setGravity(Gravity.RIGHT);
			input.setPadding(0, 0, 28, 0);
			input.setSingleLine(true);
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			if (field.getNotnull()) {
				input.setHint("点击输入（必填）");
			} else {
				input.setHint("点击输入");
			}
			input.setHintTextColor(ctx.getResources().getColor(R.color.textFlase));
			input.setTextColor(ctx.getResources().getColor(R.color.textTure));
			input.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// IME actions arrive with a null event, so the null check guards the Enter-key
					// test. Hardware Enter submits as well. Returning false lets the editor's
					// default handling continue after the lookup.
					if (actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						// The query fragment is "&key_word=" plus the trimmed text. For example,
						// typing " 123 " sends "&key_word=123".
						ctx.SelectEntity(
								field.getForeignerCloud(),
								layout,
								"&key_word="
										+ input.getText().toString()
												.trim(),
								"");
						SystemUtil.CloseBoard(ctx);

					}
					return false;
				}
			});
			ImageView search = new ImageView(ctx);
			search.setBackground(ctx.getResources().getDrawable(
					R.drawable.list_find));
			// Tapping the search icon runs the same keyword lookup as the editor action and also
			// hides the keyboard afterwards.
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ctx.SelectEntity(
							field.getForeignerCloud(), layout,
							"&key_word=" + input.getText().toString().trim(),
							"");
					SystemUtil.CloseBoard(ctx);
				}
			});
		} else {
			// Non-barcode values are plain labels whose taps are handled by the row listener
			// attached elsewhere.
			view = new TextView(ctx);
			view.setText(value);
			view.setTextSize(16);
			view.setGravity(Gravity.RIGHT);
			view.setPadding(0, 0, 28, 0);
			// Readonly fields (per field or per form) get no "tap to select" hint. Editable ones
			// get the required-field wording when the field is not-null.
			if (field.getReadonly() || readonly == true) {
			} else {
				if (field.getNotnull()) {
					view.setHint("点击选择（必填）");
				} else {
					view.setHint("点击选择");
				}

				view.setHintTextColor(ctx.getResources()
						.getColor(R.color.textFlase));
				view.setTextColor(ctx.getResources().getColor(R.color.textTure));
			}
			// Colors are applied again after the branch, so readonly labels get the same hint and
			// text colors as editable ones.
			view.setHintTextColor(ctx.getResources().getColor(R.color.textFlase));
			view.setTextColor(ctx.getResources().getColor(R.color.textTure));
		}
		return view;
	}

	// 文本域
	public static View AddTextarea(Context ctx, FieldEntity field,
			Boolean readonly, String value) {

		// HTML is shown as plain text. Anything longer than 150 characters is cut to its first 100
		// plus a "view full text" marker, so 200 characters become 100 plus the marker while 140
		// stay whole. Null becomes empty. Non-HTML values pass through unchanged, including null.
		if (field.getDataType().equals("html")) {
			if (value != null) {
				Spanned spannedToHtml = Html.fromHtml(value);
				if (spannedToHtml != null) {
					value = spannedToHtml.toString();
				}
				if (value.length() > 150) {
					value = value.substring(0, 100) + "...(查看全文)";
				}
			} else {
				value = "";
			}

		}
		// Readonly forms get a TextView. Editable ones get a multi-line EditText at least five
		// lines tall, so AddTextAreaListener and AddHtmlListener can tell the modes apart by the
		// view's class.
		if (readonly) {
			final TextView view = new TextView(ctx);
			view.setText(value);
			view.setTextSize(16);
			view.setPadding(15, 0, 0, 0);
			if (field.getReadonly()) {
				view.setHintTextColor(ctx.getResources()
						.getColor(R.color.textFlase));
				view.setTextColor(ctx.getResources().getColor(R.color.textTure));
			} else {
				view.setHintTextColor(ctx.getResources()
						.getColor(R.color.textFlase));
				view.setTextColor(ctx.getResources().getColor(R.color.textTure));
			}
			return view;
		} else {
			EditText input = new EditText(ctx);
			input.setBackgroundResource(R.drawable.edit_text);
			// Text class plus the multi-line flag lets the keyboard insert line breaks instead of
			// finishing the input.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			input.setMinLines(5);
			input.setSingleLine(false);
			input.setGravity(Gravity.TOP);
			input.setTextSize(16);
			input.setWidth(200);
			input.setText(value);
			if (field.getNotnull()) {
				input.setHint("点击输入（必填）");
			} else {
				input.setHint("点击输入");
			}

			input.setPadding(15, 0, 0, 0);
			input.setHintTextColor(ctx.getResources()
					.getColor(R.color.textFlase));
			input.setTextColor(ctx.getResources().getColor(R.color.textTure));
			return input;
		}

	}

	public static void AddTextAreaListener(final Activity ctx,
			final FieldEntity field, final Boolean readonly, View view,
			final View valueView) {
		// Only editable forms get this handler, because only then is valueView an EditText and the
		// cast valid.
		if (!readonly) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((EditText) valueView).setFocusable(true);
				}
			});
		} else {

		}

	}

	// 查看HTML
	public static ImageView AddHtml(Context ctx, FieldEntity field,
			Boolean readonly, String value) {
		// Returns null unless the form is readonly and there is HTML to show. AddFormView then
		// adds no button.
		ImageView btn_show = null;
		if (value != null && !value.equals("") && readonly == true) {
			btn_show = new ImageView(ctx);
			btn_show.setImageResource(R.drawable.value_more);
		}
		return btn_show;
	}

	public static void AddHtmlListener(final Activity ctx,
			final FieldEntity field, final Boolean readonly, View view,
			final View valueView, final String html) {
		// The comparison is on the exact class, so only a plain EditText (an editable form) is
		// excluded. A readonly TextView gets the viewer.
		if (valueView.getClass() != EditText.class) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The viewer receives the full original HTML, not the truncated plain-text
					// preview shown in the row.
					Intent intent = new Intent(ctx, WebviewActivity.class);
					intent.putExtra("title", "查看内容");
					intent.putExtra("html", html);

					ctx.startActivity(intent);
				}
			});

			// Highlights the row orange on press and restores white on release or cancel.
			// Returning false leaves the event unconsumed, so the click listener still fires.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.color.orange);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.setBackgroundResource(R.color.white);
					}
					return false;
				}
			});

		}

	}

	// 日期
	public static ImageView AddDateTime(Activity ctx, FieldEntity field,
			Boolean readonly) {
		// No picker button in readonly forms.
		ImageView btn_select = null;
		if (readonly) {
			return null;
		} else {
			btn_select = new ImageView(ctx);
			btn_select.setImageResource(R.drawable.value_more);
		}
		return btn_select;
	}

	public static void AddDateTimeListener(final PageFormActivity ctx,
			final FormFieldLayout layout, final Boolean readonly, View view,
			final View valueView) {
		if (readonly) {

		} else {

			// The listeners below are attached only for editable forms. Readonly date rows do not
			// respond to taps.
			final FieldEntity field = layout.getField();
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks this field as the active one before the dialog opens, so results
					// routed through the activity land on this field.
					ctx.setActiveLayout(layout);
					// The data type tells the dialog whether to pick a date or a date and time.
					// The select param is handed to it as is.
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							ctx,
							"",
							field.getDataType(), // date \ datetime
							field.getSelectParam());
					// valueView comes from AddFieldValue, which always returns a TextView (an
					// EditText for barcode fields), so the cast holds.
					dateTimePicKDialog.dateTimePicKDialog((TextView) valueView,
							layout);
				}

			});

			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.color.orange);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.setBackgroundResource(R.color.white);
					}
					return false;
				}
			});
		}

	}

	// 文字选择
	public static ImageView AddSelectField(Activity ctx, Boolean readonly) {

		ImageView select = null;
		if (readonly) {
			return null;
		} else {
			select = new ImageView(ctx);
			select.setImageResource(R.drawable.value_more);
		}
		return select;
	}

	public static void AddSelectListener(final PageFormActivity ctx,
			final FormFieldLayout layout, final Boolean readonly, View view,
			final Map<String, String> entity, final View valueView) {
		if (readonly) {
		} else {
			final FieldEntity field = layout.getField();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Any exception while building or showing the dialog is caught and dropped, so
					// the tap then does nothing visible.
					try {
						// The labels are rebuilt from the field's items on every tap, so they
						// reflect the items current at that moment.
						final CharSequence[] items = CloudUtil
								.ListToArray(field.getItems());
						// Single choice: which is used as an index into field.getItems(), the same
						// list the dialog labels came from.
						if (field.getDataType()
								.equals("select")
								|| field.getDataType().equals(
										"radio")) {
							new AlertDialog.Builder(ctx).setTitle(
									"请选择<" + field.getFieldName() + ">").setItems(
									items, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											String text = field.getItems()
													.get(which).getOptionName();
											String id = field.getItems()
													.get(which).getOptionValue();
											// Stores the option's display name and its value
											// together on the field.
											layout.setFieldValue(text, id);

										}
									}).show();
						} else if (field.getDataType().equals(
								"checkbox")) {
							// One flag per item, all false on each open. The dialog does not
							// pre-check earlier choices.
							final boolean select[] = new boolean[field
									.getItems().size()];
							DialogInterface.OnMultiChoiceClickListener mutiListener = new OnMultiChoiceClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int which,
										boolean isChecked) {
									// The dialog toggles the flag for the tapped row. The result
									// is read only when OK is pressed.
									select[which] = isChecked;
								}
							};
							DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int which) {
									// Builds the label as names each followed by ", " and the ids
									// each preceded by ",". With A(1), B(2), C(3) and A and C
									// checked, the label is "A, C, " and the stored ids are
									// ",1,3".
									String selected = "";
									String ids = "";
									for (int i = 0; i < select.length; i++) {
										if (select[i]) {
											selected += field.getItems().get(i)
													.getOptionName()
													+ ", ";
											ids += ","
													+ field.getItems().get(i)
															.getOptionValue();
										}

									}
									// If nothing is checked, the label and entity keep their
									// previous values.
									if (selected == null || selected.equals("")) {

									} else {
										((TextView) valueView)
												.setText(selected);
										// Checkbox results are written straight into entity under
										// the field key, not through the FormFieldLayout.
										entity.put(field.getKeyName(), ids);
									}
								}
							};
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									ctx)
									.setTitle("请选择<" + field.getFieldName() + ">")
									.setMultiChoiceItems(items, select,
											mutiListener)
									.setPositiveButton("确定", btnListener)
									.setNegativeButton("取消", null);
							dialog.show();
						}
					} catch (Exception ex) {
					}
				}
			});

			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.color.orange);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.setBackgroundResource(R.color.white);
					}
					return false;
				}
			});

		}
	}

	public static ImageView AddEntity(Activity ctx, FieldEntity field,
			Boolean readonly) {

		// No button in readonly forms. Barcode fields show a scanner icon and others show the
		// "more" icon.
		ImageView select = null;
		if (readonly) {
			return null;
		}

		select = new ImageView(ctx);
		if (field.isBarcode()) {
			select.setImageResource(R.drawable.btn_barcode);
		} else {
			select.setImageResource(R.drawable.value_more);
		}

		return select;
	}

	public static void AddEntityListener(final PageFormActivity ctx,
			final FormFieldLayout layout, final Boolean readonly, View view,
			final Map<String, String> entity, final View valueView) {

		if (readonly) {
		} else {
			final FieldEntity field = layout.getField();
			// Runs at build time for every editable entity field. Each tap sets the active layout
			// again, because later fields built after this one also call it.
			ctx.setActiveLayout(layout);
			if (field.isBarcode()) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ctx.setActiveLayout(layout);
						Intent it = new Intent(ctx, BarCodeActivity.class);
						// The barcode scanner result comes back under the field id plus 4000. For
						// example, field 12 uses 4012, which keeps it apart from results keyed by
						// the bare field id, such as the address picker's.
						int code = field.getId() + 4000;
						ctx.startActivityForResult(it, code);
					}
				});
			} else {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ctx.setActiveLayout(layout);
						// The extra query is built from entity at tap time, so it reflects values
						// entered in other fields up to then.
						final String query = field.getAddParamQuery(entity);

						// With a select prompt, item 0 picks an existing record and item n runs
						// the (n-1)th add action of the foreign table. For example, which == 2
						// runs getAddList().get(1).
						if (field.getSelectPrompt()) {
							final TableEntity ftable = CloudUtil.LoadTable(ctx, field.getForeignerCloud());
							new AlertDialog.Builder(ctx).setTitle("请选择<" + field.getFieldName() + ">").setItems(ftable.getSelectItems(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										ctx.SelectEntity(field.getForeignerCloud(), layout, query, "");
									} else {
										ActionEntity action = ftable.getAddList().get(which - 1);
										// The new record's result comes back under the plain field
										// id as the request code.
										FormUtil.HandleAddAction(ctx, field.getId(), ftable, action);
									}
								}
							}).show();
						} else {
							ctx.SelectEntity(
									field.getForeignerCloud(), layout,
									query,
									"");
						}
					}
				});
			}

			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.color.orange);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.setBackgroundResource(R.color.white);
					}
					return false;
				}
			});

		}
	}
	public static void AddReviewerListener(final PageFormActivity ctx,final TableEntity table,
			final FormFieldLayout layout, final Boolean readonly, View view,
			final Map<String, String> entity, final View valueView) {

		if (readonly) {
		} else {
			// Set once at build time and again on each tap, as in AddEntityListener.
			ctx.setActiveLayout(layout);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ctx.setActiveLayout(layout);
						// Picks from the user[review] cloud, scoped by "_target=<table
						// key>&_id=<record id>". If the record has no id yet, String.format writes
						// the text null into the query.
						ctx.SelectEntity("user[review]", layout, String.format("_target=%s&_id=%s",table.getKeyName(),entity.get("id")), "");
					}

				});


			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.color.orange);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.setBackgroundResource(R.color.white);
					}
					return false;
				}
			});

		}
	}
	// 地址
	public static ImageView AddAddress(Activity ctx, FieldEntity field,
			Boolean readonly) {

		// The button carries its own click handler because it is a separate view from the row.
		// Both open the map picker in select mode.
		ImageView select = null;
		if (readonly) {
			return null;
		} else {
			select = new ImageView(ctx);
			select.setImageResource(R.drawable.value_more);
			select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ctx, SignInMapActivity.class);
					intent.putExtra("mode", "select");
					// The field id is the request code, so the activity can match the returned
					// location to this field.
					ctx.startActivityForResult(intent, field.getId());
				}
			});
		}

		return select;

	}

	public static void AddAddressListener(final Activity ctx,
			final FieldEntity field, final Boolean readonly, View view,
			final Map<String, String> entity, final View valueView) {
		if (readonly) {

		} else {

			// Same map picker as the side button, so a tap anywhere on the row opens it.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ctx, SignInMapActivity.class);
					intent.putExtra("mode", "select");
					ctx.startActivityForResult(intent, field.getId());
				}
			});

			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.color.orange);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.setBackgroundResource(R.color.white);
					}
					return false;
				}
			});

		}
	}

	public static ImageView AddImage(Activity ctx, FieldEntity field,
			Boolean readonly, String value) {

		// Camera button for editable forms only. No click handler is attached here.
		ImageView bamera = null;
		if (readonly) {
			return null;
		} else {
			bamera = new ImageView(ctx);
			bamera.setImageResource(R.drawable.form_camera);
		}

		return bamera;
	}

	public static ImageView AddImageShow(final Activity ctx,
			final TableEntity table, final CloudJsonObject object,
			final FieldEntity field, final Map<String, String> entity,
			Boolean readonly, String value) {
		// 按钮
		final String filename = value;
		// The captured file name is passed on as the viewer's url extra when the button is tapped.
		ImageView download = new ImageView(ctx);
		download.setImageResource(R.drawable.value_more);

		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FormUtil.ShowImage(ctx, table, filename);
			}
		});

		return download;
	}

	public static void ShowImage(Activity ctx, TableEntity table,
			String filename) {
		// The viewer gets the file name under the url extra with a fixed title. table is not read
		// here.
		Intent intent = new Intent(ctx, ImageViewActivity.class);
		intent.putExtra("title", "查看图片");
		intent.putExtra("url", filename);
		ctx.startActivity(intent);
	}

	public static ImageView AddFileShow(final Activity ctx,
			final TableEntity table, final CloudJsonObject object,
			final FieldEntity field, final Map<String, String> entity,
			Boolean readonly, String url) {
		// 按钮
		final String filename = url;
		// url is the full download URL built in AddFormView. Nothing is fetched until the user
		// confirms the dialog.
		ImageView download = new ImageView(ctx);
		download.setImageResource(R.drawable.value_more);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ctx).setTitle("提醒").setMessage("确认下载该文件？").setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WebUtil.DownloadFile(ctx, filename);
					}
				}).setNegativeButton("否", null).show();

			}
		});
		return download;

	}

	// 文本框域
	public static View AddInput(Context ctx, FieldEntity field,
			Boolean readonly, String value) {
		TextView view = null;
		if (field.getAutoFill() != null) {// 自动生成
			if (value != null && !value.equals("")) {
				TextView label = new TextView(ctx);
				label.setText(value);
				label.setWidth(200);
				label.setTextSize(16);
				label.setGravity(Gravity.RIGHT);
				label.setPadding(0, 0, 28, 0);
				label.setSingleLine(true);
				label.setTextColor(ctx.getResources()
						.getColor(R.color.textTure));
				view = label;
			} else {
				TextView label = new TextView(ctx);
				label.setTextSize(16);
				label.setWidth(200);
				label.setGravity(Gravity.RIGHT);
				label.setPadding(0, 0, 28, 0);
				label.setTextColor(ctx.getResources()
						.getColor(R.color.textTure));
				label.setText("自动生成");
				view = label;
			}
		} else {
			// Readonly forms get a single-line-width label. Fields marked readonly in their
			// definition use gray hint and black text colors.
			if (readonly) {
				final TextView label = new TextView(ctx);
				label.setText(value);
				label.setWidth(200);
				label.setTextSize(16);
				label.setGravity(Gravity.RIGHT);
				label.setPadding(0, 0, 28, 0);
				// 只读 改变引用数据类型的样式
				if (field.getReadonly()) {
					label.setHintTextColor(ctx.getResources().getColor(
							R.color.gray));
					label.setTextColor(ctx.getResources().getColor(
							R.color.textBlack));
				} else {
					if (readonly) {

					} else {

						if (field.getNotnull()) {
							label.setHint("点击输入（必填）");
						} else {
							label.setHint("点击输入");
						}

						label.setHintTextColor(ctx.getResources().getColor(
								R.color.gray));
						label.setTextColor(ctx.getResources().getColor(
								R.color.textBlack));
					}
					label.setHintTextColor(ctx.getResources().getColor(
							R.color.gray));
					label.setTextColor(ctx.getResources().getColor(
							R.color.textBlack));
				}
				view = label;
			} else {

				// Editable forms get a single-line EditText whose keyboard shows Done.
				// AddInputListener uses that action to advance focus.
				EditText input = new EditText(ctx);
				input.setWidth(200);
				input.setTextSize(16);
				input.setBackgroundResource(R.drawable.edit_text);
				input.setGravity(Gravity.RIGHT);
				input.setPadding(0, 0, 28, 0);
				input.setSingleLine(true);
				input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				if (field.getReadonly()) {
					input.setHintTextColor(ctx.getResources().getColor(
							R.color.textFlase));
					input.setTextColor(ctx.getResources().getColor(
							R.color.textTure));
				} else {
					if (readonly) {

					} else {

						if (field.getNotnull()) {
							input.setHint("点击输入（必填）");
						} else {
							input.setHint("点击输入");
						}

						input.setHintTextColor(ctx.getResources().getColor(
								R.color.textFlase));
						input.setTextColor(ctx.getResources().getColor(
								R.color.textTure));
					}
					input.setHintTextColor(ctx.getResources().getColor(
							R.color.textFlase));
					input.setTextColor(ctx.getResources().getColor(
							R.color.textTure));
				}
				// The value is set after styling. A null value leaves the editor empty so the hint
				// shows.
				input.setText(value);
				view = input;
			}
		}
		return view;
	}

	public static void AddInputListener(final Activity ctx,
			final FieldEntity field, final Boolean readonly, View view,
			final Map<String, String> entity, final View valueView) {
		if (readonly) {

		} else {
			// Exact class match: only a plain EditText from an editable form gets these handlers.
			// Labels from AddInput's readonly or auto-fill paths are skipped.
			if (valueView.getClass() == EditText.class) {
				// Entity rows are left out of tap-to-focus, so a row tap does not grab focus for
				// them.
				if (!field.getDataType().equals("entity")) {
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							((EditText) valueView).requestFocus();
						}
					});
				}

				((EditText) valueView)
						.setOnEditorActionListener(new OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {

								// Unspecified, Next and Done return false so the editor's default
								// handling runs. Only Done also moves to the next field. All other
								// actions are consumed by returning true.
								if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
										|| actionId == EditorInfo.IME_ACTION_NEXT
										|| actionId == EditorInfo.IME_ACTION_DONE) {
									// 完成时跳到下一个输入域
									if (actionId == EditorInfo.IME_ACTION_DONE){
										((PageFormActivity) ctx)
										.SelectNextFocus(field);
									}
									return false;
								}
								return true;
							}
						});
				((EditText) valueView)
						.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// The keyboard type is switched when the field gains focus: int
								// fields allow digits only, numeric fields also allow a decimal
								// point, and other types keep the text keyboard.
								if (hasFocus) {
									if (field.getDataType().equals(
											"int")) {
										// 仅输入整数
										((EditText) valueView)
												.setInputType(InputType.TYPE_CLASS_NUMBER);
									} else if (field.getDataType().equals(
											"numeric")) {
										// 允许输入小数
										int inputType = InputType.TYPE_CLASS_NUMBER
												| InputType.TYPE_NUMBER_FLAG_DECIMAL;
										((EditText) valueView)
												.setInputType(inputType);
									} else {
									}
								} else {
									if (((EditText) v).getText().toString()
											.equals("")) {
									}
								}
							}
						});

			}
		}
	}

	// 模块图标
	public static void SetModuleIcon(Activity ctx, ImageView view,
			String module_code) {
		// Brackets become underscores to form a valid resource name, so "crm[lead]" looks up the
		// drawable "crm_lead_".
		String s = module_code.replace("[", "_").replace("]", "_");
		int res_id = ctx.getResources().getIdentifier(s, "drawable",
				ctx.getApplication().getPackageName());
		// getIdentifier returns 0 when no such drawable exists. Then the icon is loaded from the
		// server URL built from the same name, with the contract drawable as fallback.
		if (res_id > 0) {
			view.setImageResource(res_id);
		} else {
			String url = CloudUtil
					.GetURL(ctx, "adapter/app/images/quick_90_90" + s + ".png");
			CloudUtil.LoadImage(ctx, view, url, R.drawable.contract);
		}
	}

	// 表单图标
	public static void SetCloudIcon(Activity ctx, ImageView view, String cloud) {
		// A null cloud leaves the view unchanged. The name is lowercased because Android resource
		// names are lowercase.
		if (cloud != null) {
			String s = cloud.replace("[", "_").replace("]", "_").toLowerCase();
			int res_id = ctx.getResources().getIdentifier(s, "drawable",
					ctx.getApplication().getPackageName());
			if (res_id > 0) {
				view.setImageResource(res_id);
			} else {
				String icon_url = CloudUtil.GetURL(ctx, "/images/features/" + s
						+ ".png");
				// Remote icon for clouds with no bundled drawable, loaded with a null fallback
				// argument.
				CloudUtil.LoadImage(ctx, view, icon_url, null);
			}
		}
	}

	public static void HandleAddAction(Activity ctx, int requestCode, TableEntity table, ActionEntity action) {
		if (action.getActionUrl() == null) {
			Intent it = new Intent(ctx, PageFormActivity.class);
			it.putExtra("op", "Add");
			it.putExtra("cloud", table.getKeyName());
			it.putExtra("mode", "select");
			ctx.startActivityForResult(it, requestCode);
		} else if (action.getActionUrl().contains("app://contact")) {
			Intent it = new Intent(ctx, ContactActivity.class);
			it.putExtra("cloud", table.getKeyName());
			ctx.startActivityForResult(it, requestCode);
		} else {
			Intent it = new Intent(ctx, WebviewActivity.class);
			it.putExtra("url", action.getActionUrl());
			it.putExtra("title", action.getKeyName());
			ctx.startActivityForResult(it, requestCode);
		}
	}

	public static void AddButton() {
	}
}
