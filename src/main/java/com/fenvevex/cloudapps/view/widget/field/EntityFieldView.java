/*
 * Makes a field that refers to a record in another table, named by the field's foreign cloud. If
 * the field asks for a select prompt, a tap first loads that table and shows a SelectPicker. The
 * first row browses existing records through showPicker, and each later row runs one of the
 * table's add actions through HandleAddAction. Both paths mark this view as the FormPage's
 * activeFieldView. Results from an add action are written to whatever view is active when they
 * arrive.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.ActionEntity;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.page.chat.ContactActivity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.EntityPicker;
import com.fenvevex.cloudapps.view.widget.picker.SelectPicker;

import java.util.ArrayList;
import java.util.List;

public class EntityFieldView extends BaseFieldView {

    public EntityFieldView(final BasePage page) {
        super(page);
        setSelectable();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a select prompt the tap goes straight to the record picker and no table
                // is loaded.
                if (field.getSelectPrompt()) {
                    final SelectPicker picker = new SelectPicker(page, getField().getFieldName() + "来源");
                    // The prompt is only shown once the foreign table has loaded asynchronously. A
                    // null table or an empty item array means nothing opens.
                    AppAction.loadTable(page, field.getForeignerCloud(), new AppAction.OnTableResponse() {
                        @Override
                        public void tableResponse(TableEntity ftable) {
                            if (ftable != null) {
                                CharSequence[] chars = ftable.getSelectItems();
                                if (chars != null && chars.length > 0) {
                                    List<BaseListItem> items = new ArrayList<>();
                                    for (int i=0; i< chars.length; i++) {
                                        BaseListItem item = new BaseListItem();
                                        item.setTitle(chars[i].toString());
                                        items.add(item);
                                    }
                                    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The rows map onto the loaded table by position. Row
                                            // 0 is taken to mean "pick existing", and row n runs
                                            // add action n-1. So with three select items, position
                                            // 2 runs getAddList().get(1).
                                            if (position == 0) {
                                                picker.hide();
                                                showPicker();
                                            } else {
                                                ActionEntity action = ftable.getAddList().get(position - 1);
                                                HandleAddAction(page, field.getId(), ftable, action);
                                                picker.hide();
                                            }
                                        }
                                    };
                                    picker.setListener(listener);
                                    picker.setItemList(items);
                                    picker.show();
                                }
                            }
                        }
                    });
                } else {
                    showPicker();
                }
            }
        });
    }

    @Override
    public void initData(BaseFormView tabFormView, TableEntity table, FieldEntity field, String op, Integer reviewState) {
        super.initData(tabFormView, table, field, op, reviewState);
    }

    public void showPicker() {
        // The page keeps a reference to the view that opened the picker, so results delivered to
        // the page can reach the right field.
        if (page instanceof FormPage) {
            ((FormPage) page).activeFieldView = this;
        }
        // The picker query is built from the parameters of the enclosing form. This ties the
        // choice of records to values in the other fields.
        String query = field.getAddParamQuery(baseFormView.getParams());
        EntityPicker picker = new EntityPicker(page, getField().getForeignerCloud(), query);
        picker.setOnPicker(new BasePicker.OnPicker() {
            @Override
            public void picker(String text, String value) {
                setValue(text, value);
            }
        });
        picker.show();
    }

    /**
     * Opens a screen for creating a related record and writes its result into the active field.
     * The result callback is registered on the page before the activity starts. requestCode is the
     * field id when this is called from the select prompt.
     */
    public void HandleAddAction(final BasePage ctx, int requestCode, TableEntity table, ActionEntity action) {

        if (ctx instanceof FormPage) {
            ((FormPage) ctx).activeFieldView = this;
        }
        ctx.setOnActivityResult(new BasePage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Both the "text" and "value" extras must be non-empty, or the returned record is
                // ignored.
                if (data != null) {
                    String text = data.getStringExtra("text");
                    String value = data.getStringExtra("value");
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(value)) {
                        if (((FormPage) ctx).activeFieldView != null) {
                            ((FormPage) ctx).activeFieldView.setValue(text, value);
                        }
                    }
                }
            }
        });
        // With no action URL, the add form for the foreign table opens in "select" mode, so it
        // hands the new record back.
        if (action.getActionUrl() == null) {
            Intent it = new Intent(ctx, AppFormPage.class);
            it.putExtra("op", "Add");
            it.putExtra("cloud", table.getKeyName());
            it.putExtra("mode", "select");
            ctx.startActivityForResult(it, requestCode);
        } else {
            if (action.getActionUrl().contains("app://contact")) {
                Intent it = new Intent(ctx, ContactActivity.class);
                it.putExtra("cloud", table.getKeyName());
                ctx.startActivityForResult(it, requestCode);
            } else {
                Intent it = new Intent(ctx, WebPage.class);
                it.putExtra("url", action.getActionUrl());
                it.putExtra("title", action.getKeyName());
                ctx.startActivityForResult(it, requestCode);
            }
        }

    }

}
