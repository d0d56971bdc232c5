/*
 * Lets a form field point to a row of another table, the field's foreign cloud. A click either
 * opens an EntityPicker directly or, when the field asks for a select prompt, first loads the
 * foreign table. It then offers a list whose first entry opens that picker and whose other entries
 * launch the table's add actions. Both paths store the chosen text and value through setValue; the
 * add path gets them back from the launched page's result, routed through the FormPage's
 * activeFieldView.
 */
package cloud.melvono.xui.widget.field;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.ActionEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.page.AddressPage;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.view.BaseFormView;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.EntityPicker;
import cloud.melvono.xui.widget.picker.SelectPicker;

import java.util.ArrayList;
import java.util.List;

public class EntityFieldView extends BaseFieldView {

    public EntityFieldView(final BasePage page) {
        super(page);

        setSelectable();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With select prompt on, the table loads asynchronously, so the list is only shown
                // from the response callback. A null table or an empty item list shows nothing.
                if (field.getSelectPrompt()) {
                    final SelectPicker picker = new SelectPicker(page, getField().getFieldName()+"来源");
                    AppAction.loadTable(page, field.getForeignerCloud(), new AppAction.OnTableResponse() {
                        @Override
                        public void tableResponse(TableEntity ftable) {
                            if (ftable != null) {
                                final CharSequence[] chars = ftable.getSelectItems();
                                if (chars != null && chars.length>0){
                                    List<BaseListItem> items = new ArrayList<>();
                                    for (int i=0; i<chars.length; i++){
                                        BaseListItem item = new BaseListItem();
                                        item.setTitle(chars[i].toString());
                                        items.add(item);
                                    }
                                    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Position 0 reopens the plain entity picker. Any
                                            // other position p is taken as add action p-1, e.g.
                                            // position 2 runs getAddList().get(1), so the code
                                            // relies on getSelectItems listing one leading entry
                                            // before the add actions, in the same order.
                                            if (position == 0){
                                                picker.hide();
                                                showPicker();
                                            }else {
                                                ActionEntity action = ftable.getAddList().get(position-1);
                                                // The field id is reused as the activity request
                                                // code.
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
                }else {
                    showPicker();
                }



            }
        });
    }

    @Override
    public void initData(BaseFormView tabFormView, TableEntity table, FieldEntity field, String op, Integer reviewState) {
        super.initData(tabFormView, table, field, op, reviewState);

    }


    public void showPicker(){
        // Recorded as the page's active field, the same as the add path does.
        if(page instanceof FormPage) ((FormPage) page).activeFieldView = this;
        // The rows offered depend on the form's current parameters, turned into a query by
        // getAddParamQuery.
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

    public void HandleAddAction(final BasePage ctx, int requestCode, TableEntity table, ActionEntity action){
        if(ctx instanceof FormPage) ((FormPage) ctx).activeFieldView = this;
        // The callback is registered before the activity starts, so it is in place when the result
        // returns. It writes to whatever view is the page's activeFieldView at that moment, and
        // ignores results without both a non-empty text and a non-empty value extra.
        ctx.setOnActivityResult(new BasePage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (data != null) {
                    String text = data.getStringExtra("text");
                    String value = data.getStringExtra("value");
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(value) && ((FormPage) ctx).activeFieldView != null) {
                        ((FormPage) ctx).activeFieldView.setValue(text, value);
                    }
                }
            }
        });
        if (action.getActionUrl() == null) {
            Intent it = new Intent(ctx, AppFormPage.class);
            it.putExtra("op", "Add");
            it.putExtra("cloud", table.getKeyName());
            it.putExtra("mode", "select");
            ctx.startActivityForResult(it, requestCode);
        }else if (action.getActionUrl().contains("app://contact")) {
            Intent it = new Intent(ctx, AddressPage.class);
            it.putExtra("cloud", table.getKeyName());
            ctx.startActivityForResult(it, requestCode);
        }else{
            Intent it = new Intent(ctx, WebPage.class);
            it.putExtra("url", action.getActionUrl());
            it.putExtra("title", action.getKeyName());
            ctx.startActivityForResult(it, requestCode);
        }
    }

}
