/*
 * Shows a table's form inside a picker so that a related record can be added or edited in place.
 * addView picks a tabbed or plain form view depending on the table, starts it in SLAVE mode and
 * places it in the picker body. When the form finishes initialising, the OK button becomes a save
 * button for Add or Modify and is made invisible otherwise. Saving submits the form. On success
 * the saved record's key_name and id go to setValue and summit, and on failure the response's
 * remark is shown in a toast.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.view.View;

import com.fenvevex.cloudapps.entity.BaseRunnable;
import com.fenvevex.cloudapps.entity.EventEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.layout.view.FormView;
import com.fenvevex.cloudapps.view.layout.view.TabFormView;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

public class FormPicker extends BaseFormPicker {
	public BaseFormView baseFormView;
	/**
	 * Keeps the page as a FormPage, so the form views and the toast get that type.
	 */
	private FormPage page;
	View.OnClickListener saveListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FormPicker.this.baseFormView.submit(new EventEntity(),
					new BaseRunnable() {
						@Override
						public void run() {
							// tag is assumed to hold the submit response as a CloudJsonObject. Its
							// "id" field defaults to 0 when missing, which takes the failure
							// branch.
							CloudJsonObject cloudJsonObj = (CloudJsonObject) tag;
							int id = cloudJsonObj.getInteger("id", Integer.valueOf(0))
									.intValue();
							if (id == 200) {
								// The saved record's id is read from the params and returned as
								// the value.
								String paramId = cloudJsonObj.getJSONObject("params")
										.getString("id");
								String key_name = cloudJsonObj
										.getJSONObject("params").getString("key_name");
								setValue(key_name, paramId);
								summit();
							} else {
								Toast.makeText(page,
										cloudJsonObj.getString("remark"), 1500)
										.show();
							}
						}
					});
		}
	};

	public FormPicker(FormPage page) {
		super(page, null);
		this.page = page;
	}

	public void addView(TableEntity table, String op,
			String id) {
		setTitle(table.getTableName());
		if (table.isTab()) {
			this.baseFormView = new TabFormView(this.page);
		} else {
			this.baseFormView = new FormView(this.page);
		}
		// The completion callback is registered before initForm, so it is in place whenever
		// initForm reports completion.
		this.baseFormView
				.setOnFormInitComplete(new BaseFormView.OnFormInitComplete() {
					@Override
					public void onComplete() {
						if (("Modify".equals(baseFormView.op))
								|| ("Add".equals(baseFormView.op))) {
							FormPicker.this.btnOK.setText("保存");
							FormPicker.this.btnOK
									.setOnClickListener(saveListenr);
						} else {
							// INVISIBLE hides the button but keeps its space in the layout.
							FormPicker.this.btnOK.setVisibility(View.INVISIBLE);
						}
					}
				});
		this.baseFormView.initForm(BaseFormView.FormType.SLAVE,
				table, op, id);

		this.pickerBody.addView(this.baseFormView);
	}
}
