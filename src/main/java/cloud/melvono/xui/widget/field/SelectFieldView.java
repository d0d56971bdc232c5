/*
 * Read-only field that opens a single-choice picker over the options stored on its field entity
 * and writes the chosen text and value back. The options are rebuilt from getField().getItems() on
 * every click, so changes to the field entity appear the next time the picker opens.
 */
package cloud.melvono.xui.widget.field;

import android.view.View;
import android.widget.Toast;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.BaseFormView;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.SelectPicker;

import java.util.List;

public class SelectFieldView extends BaseFieldView {

	//列表数据项
	private List<BaseListItem> items;

	public SelectFieldView(final BasePage page) {
		super(page);
		setSelectable();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPicker picker = new SelectPicker(page, getField().getFieldName());
				items = BaseListItem.LoadOptions(getField().getItems());
				// A null or empty option list shows a no-data toast instead of an empty picker.
				if(items!=null && items.size()>0){
					picker.setItemList(items);
					picker.setOnPicker(new BasePicker.OnPicker() {
						@Override
						public void picker(String text, String value) {
							setValue(text, value);
						}
					});
					picker.show();
				} else {
					Toast.makeText(page, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Only delegates to the base class, adding no setup of its own.
	 */
	@Override
	public void initData(BaseFormView tabFormView, TableEntity table, FieldEntity field, String op, Integer reviewState) {
		super.initData(tabFormView, table, field, op, reviewState);
	}

}
