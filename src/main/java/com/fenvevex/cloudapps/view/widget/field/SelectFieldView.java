/*
 * Drop-down choice field. It is marked selectable, and each tap loads the field entity's options
 * into a SelectPicker titled with the field name. The picked key and value are written back
 * through setValue. Options are rebuilt on every tap, so changes to the field's items show the
 * next time the picker opens.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.view.View;

import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.SelectPicker;

import java.util.List;

/**
 * Description: 下拉控件选择 </br>
 */
public class SelectFieldView extends BaseFieldView {

	/**
	 * Holds the options built on the latest tap; LoadOptions replaces it on each click.
	 */
	private List<BaseListItem> items;
	public SelectFieldView(final BasePage page) {
		super(page);
		this.setSelectable();
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectPicker picker = new SelectPicker(page,getField().getFieldName());
				items = BaseListItem.LoadOptions(getField().getItems());
				// A null or empty option list shows a toast and opens no picker.
				if(items!=null && items.size()>0){
					picker.setItemList(items);
					picker.setOnPicker(new BasePicker.OnPicker() {
						@Override
						public void picker(String key, String value) {
							setValue(key,value);
						}
					});
					picker.show();
				}else{
					Toast.makeText(page, "暂无数据", 1500).show();
				}
			}
		});
	}

	/**
	 * Adds nothing to the parent's initData; the call is passed straight through.
	 */
	@Override
	public void initData(BaseFormView tabFormView,TableEntity table,FieldEntity field,String op,Integer reviewState) {
		super.initData(tabFormView,table,field,op,reviewState);
	}
}
