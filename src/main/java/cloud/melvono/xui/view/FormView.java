/*
 * Lays out a form page. showFields walks the table's fields in order and groups them into
 * accordion sections, starting a new section at each field of data type title. createSubTable adds
 * a list section for each subtable. System fields are skipped, and the audit fields are skipped
 * too when adding or modifying. Every field view is registered in fieldMap by key name. initView
 * inflates widget_form and binds the title, body, delete button and title bar views.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.SubtableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.widget.field.BaseFieldView;

/**
 * @category 表单布局
 */
public class FormView extends BaseFormView {

	public FormView(FormPage context) {
		super(context);
		initView(context);
	}

	@Override
	protected void initView(FormPage context) {
		super.initView(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_form, this);
		labTitle = (TextView)findViewById(R.id.lab_title);
		formView = (LinearLayout)findViewById(R.id.form_view);
		btnDel = (Button)findViewById(R.id.btn_delete);
		titleBar = (RelativeLayout)findViewById(R.id.title_bar);
	}

	@Override
	protected void createSubTable(SubtableEntity sub, boolean readonly) {
		// The section is expanded or collapsed from the subtable's setting before loadData, which
		// fills it once the table arrives.
		AccordionListView subView = new AccordionListView(page);
		subView.setExpand(sub.getExpand());
		subView.loadData(sub, this, readonly);
		subView.setTitleShow();
		// When getBefore is set it is passed to addAccordion; otherwise the section is simply
		// appended.
		if (sub.getBefore() != null) {
			this.addAccordion(subView, sub.getBefore());
		} else {
			this.addAccordion(subView);
		}
	}

	@Override
	protected void showFields() {
		boolean hasSubTab = false;
		boolean isFirstExpand = true;
		// This first section has no title key, and the fields before the first title field land in
		// it.
		AccordionView accordion = new AccordionView(page, null);
		for (int i = 0; i < table.getFieldList().size(); i++) {
			FieldEntity field = table.getFieldList().get(i);
			if (field.getKeyName().equals("id")) { continue; }
			if (field.getKeyName().equals("status")) { continue; }
			if (field.getKeyName().equals("subcompany_id")) { continue; }
			if (op.equals("Add") || op.equals("Modify")) {
				if (field.getKeyName().equals("create_entity")) { continue; }
				if (field.getKeyName().equals("create_time")) { continue; }
				if (field.getKeyName().equals("modify_entity")) { continue; }
				if (field.getKeyName().equals("modify_time")) { continue; }
			}
			if (field.getHidden()) { }
			if (field.getDataType().equals("title")) {
				// An empty current section is reused for the title rather than added, so a title
				// at the head of the list leaves no untitled empty section.
				if (accordion.getLength() > 0) {
					this.addAccordion(accordion);
					accordion = new AccordionView(page, field.getKeyName());
				}
				// Only the first titled section is forced open; later ones follow their field's
				// expand flag.
				if (isFirstExpand) {
					accordion.setExpand(true);
					isFirstExpand = false;
				} else {
					accordion.setExpand(field.getExpand());
				}
				accordion.setTitle(field.getFieldName());
				accordion.setTitleShow();
				if (field.getHidden()) {
					accordion.setVisibility(View.GONE);
				}
				if (!field.isValidState(reviewState)) {
					accordion.setTitleHide();
				}
				hasSubTab = true;
			} else {
				// Auto-filled fields are hidden but still get a view and a fieldMap entry.
				if(field.getAutoFill() != null) { field.setHidden(true); }
				if(table.getIsFlow() && field.getKeyName().equals("review_state")) {
					if(op.equals("Add") || op.equals("Modify")) {
						field.setHidden(true);
					}
				}
				// Fields not valid for the current review state get no view at all.
				if(!field.isValidState(reviewState)) { continue; }
				BaseFieldView fieldView = this.createFieldView(field);
				fieldView.setHidden(field.getHidden());
				if (hasSubTab || formType == FormType.SLAVE) { fieldView.hideMargin(); }
				fieldView.initData(this, table, field, op, reviewState);
				// On Add, a default value sets both text and value; when the default has no id,
				// its text is used for both.
				if(op.equals("Add") && field.getDefvalue() != null) {
					String text = field.getDefvalue().getString("value");
					String value = field.getDefvalue().getString("id");
					if (value == null) { fieldView.modValue(text, text); }
					else { fieldView.modValue(text, value); }
				}
				accordion.addView(fieldView);
				this.fieldMap.put(field.getKeyName(), fieldView);
			}
		}
		// The last section is always added, even when it is empty.
		this.addAccordion(accordion);
	}

}
