/*
 * Shows a table's form inside a picker and turns its save result into a picker value. addView
 * picks a tabbed or plain form view from the table and decides the OK button only after the form
 * reports that initialisation is complete. It then starts initialisation and adds the view. In Add
 * or Modify mode OK becomes a save button. A successful save sets the record's name and id and
 * submits the picker, and a failed one shows the returned remark as a toast.
 */
package cloud.melvono.xui.widget.picker;

import android.view.View;
import android.widget.Toast;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.EventEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.entity.BaseRunnable;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.view.BaseFormView;
import cloud.melvono.xui.view.FormView;
import cloud.melvono.xui.view.TabFormView;

public class FormPicker extends BaseFormPicker {

    /**
     * Kept with the FormPage type so the form views can be built with it; super receives the same
     * page.
     */
    private FormPage page;

    public BaseFormView baseFormView;

    public FormPicker(FormPage page) {
        super(page, null);
        this.page = page;
    }

    public void addView(TableEntity table, String op, String id) {
        setTitle(table.getTableName());

        if (table.isTab()) {
            this.baseFormView = new TabFormView(page);
        } else {
            this.baseFormView = new FormView(page);
        }

        baseFormView.setOnFormInitComplete(new BaseFormView.OnFormInitComplete() {
            @Override
            public void onComplete() {
                // 保存
                if ("Modify".equals(baseFormView.op) || "Add".equals(baseFormView.op)) {
                    btnOK.setText("保存");
                    btnOK.setOnClickListener(saveListenr);
                } else {
                    // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                    btnOK.setVisibility(View.INVISIBLE);
                }
            }
        });
        baseFormView.initForm(BaseFormView.FormType.SLAVE, table, op, id);
        pickerBody.addView(baseFormView);
    }

    View.OnClickListener saveListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseFormView.submit(new EventEntity(), new BaseRunnable() {
                @Override
                public void run() {
                    // Assumes the submit callback's tag holds the reply as a CloudJsonObject.
                    CloudJsonObject result=(CloudJsonObject)tag;
                    // Success is checked as getInteger("id") equal to 200; the saved record's id
                    // is read from the params.
                    if (result.getInteger("id", 0) == 200) {
                        String id = result.getJSONObject("params").getString("id");
                        String name =result.getJSONObject("params").getString("key_name");
                        setValue(name, id);
                        summit();
                    } else {
                        Toast.makeText(page,  result.getString("remark"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

}
