/*
 * Builds a record form from the table's field list and groups the fields into collapsible
 * AccordionView sections, each starting at a "title" field. Each subtable is embedded as an
 * AccordionListView. A field valid in the current review state gets a view that is set up with
 * initData, placed in the current section and registered in fieldMap by key.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.SubtableEntity;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.widget.field.BaseFieldView;

public class FormView extends BaseFormView {

    public FormView(FormPage context) {
        super(context);

        initView(context);
    }

    @Override
    protected void initView(FormPage context) {
        super.initView(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_form, this);

        labTitle = (TextView) findViewById(R.id.lab_title);
        formView = (LinearLayout) findViewById(R.id.form_view);
        btnDel = (Button) findViewById(R.id.btn_delete);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
    }

    @Override
    protected void createSubTable(SubtableEntity sub, boolean readonly) {
        AccordionListView subView = new AccordionListView(page);
        subView.setExpand(sub.getExpand());
        subView.loadData(sub, this, readonly);
        subView.setTitleShow();
        // A before value is passed on to addAccordion for placement; otherwise the section is
        // appended.
        if (sub.getBefore() != null) {
            addAccordion(subView, sub.getBefore());
        } else {
            addAccordion(subView);
        }
    }

    @Override
    protected void showFields() {
        boolean isFirstTitle = true;
        boolean isMultiAccordion = false;
        // The first section has a null key and is reused, not replaced, if the first title arrives
        // before any field.
        AccordionView accordionView = new AccordionView(page, null);
        for (int i = 0; i < table.getFieldList().size(); i++) {
            FieldEntity field = table.getFieldList().get(i);

            // System fields are never shown; audit fields are skipped while adding or modifying
            if(field.getKeyName().equals("id")
                    || field.getKeyName().equals("status")
                    || field.getKeyName().equals("subcompany_id")
                    || ((op.equals("Add") || op.equals("Modify")) && (field.getKeyName().equals("create_entity")
                    || field.getKeyName().equals("create_time")
                    || field.getKeyName().equals("modify_entity")
                    || field.getKeyName().equals("modify_time")))){
                continue;
            }

            if(field.getHidden()){
            }

            if(field.getDataType().equals("title")) {
                // Example: fields title A, x, title B, y give two sections, A holding x and B
                // holding y. Two titles in a row retitle the same empty section, so the earlier
                // title is lost.
                if (accordionView.getLength() > 0) {
                    addAccordion(accordionView);
                    accordionView = new AccordionView(page, field.getKeyName());
                }
                // The first title's section always opens; later ones follow the field's expand
                // setting.
                if (isFirstTitle) {
                    accordionView.setExpand(true);
                    isFirstTitle = false;
                } else {
                    accordionView.setExpand(field.getExpand());
                }
                accordionView.setTitle(field.getFieldName());
                accordionView.setTitleShow();

                if(field.getHidden()){
                    // A hidden title hides its whole section, fields included.
                    accordionView.setVisibility(GONE);
                }
                // A title not valid for the review state keeps its section but hides its title
                // bar.
                if (!field.isValidState(reviewState)) {
                    accordionView.setTitleHide();
                }
                isMultiAccordion = true;
            } else {
                // Auto-filled fields still get a view but are marked hidden before it is built.
                if(field.getAutoFill() != null){
                    field.setHidden(true);
                }

                if(table.getIsFlow() && field.getKeyName().equals("review_state") && (op.equals("Add") || op.equals("Modify"))){
                    field.setHidden(true);
                }

                // Fields not valid for the review state get no view and no fieldMap entry.
                if (field.isValidState(reviewState)) {
                    BaseFieldView fieldView = createFieldView(field);

                    if (field.getHidden()) {
                        fieldView.setVisibility(GONE);
                    }
                    if (field.getHidden()) {
                        fieldView.setVisiable(false);
                    } else {
                        fieldView.setVisiable(true);
                    }
                    // Margins are dropped once any title section has started, or in a slave form.
                    if (isMultiAccordion || formType == FormType.SLAVE) {
                        fieldView.hideMargin();
                    }

                    fieldView.initData(this, table, field, op, reviewState);
                    // Defaults apply only in Add mode and after initData. The default's value is
                    // shown, and its id is used as the key, or the value itself when there is no
                    // id.
                    if (op.equals("Add") && field.getDefvalue() != null) {
                        String value = field.getDefvalue().getString("value");
                        String key = field.getDefvalue().getString("id");
                        if (key == null) {
                            fieldView.modValue(value, value);
                        } else {
                            fieldView.modValue(value, key);
                        }
                    }
                    accordionView.addView(fieldView);
                    fieldMap.put(field.getKeyName(), fieldView);

                    if(field.getHidden()){
                        fieldView.setVisiable(false);
                    }
                }
            }
        }

        // The final section is added even when it holds no fields.
        addAccordion(accordionView);
    }
}
