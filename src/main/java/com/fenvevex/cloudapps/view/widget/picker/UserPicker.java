/*
 * Shows the records of a table loaded for the given cloud as a checkable list and reports the
 * checked ones when OK is pressed. The constructor builds the list and the listeners before
 * starting the table load, so both listView and listener already exist when the response arrives
 * and binds the data. Tapping a row flips that item's checked flag and its checkbox image. OK then
 * joins the checked items' titles and ids into two comma-separated strings for setValue, and calls
 * summit.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.BaseRunnable;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.ListView;
import com.fenvevex.cloudapps.view.widget.list.BaseListAdapter;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.TwoLineAdapter;

public class UserPicker extends BasePicker {
	private ListView listView;
	private AdapterView.OnItemClickListener listener;
	private BaseRunnable runnable;
	/**
	 * 
	 * @param page
	 * @param cloud
	 */
	public UserPicker(BasePage page, String cloud){
		super(page, 0.7);
		addView();
		addListener();
		AppAction.loadTable(page, cloud, new AppAction.OnTableResponse() {

			@Override
			public void tableResponse(TableEntity table) {
				setTitle("选择<" + table.getTableName() +">");
				// The tap listener built in addListener is handed over here, so every row the
				// table fills in toggles on tap.
				listView.bindData(table, "", listener);
			}
		});
	}
	
	/**
	 * 添加view
	 */
	private void addView(){
		BaseListAdapter adapter =new TwoLineAdapter(page);
		listView = new ListView(page, adapter);
		pickerBody.addView(listView);
	}
	
	/**
	 * 添加事件监听
	 */
	private void addListener(){
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = "";
				String keys = "";
				// Items are read in list order and each checked one adds a leading comma; with the
				// first and third items checked (titles A, C; ids 1, 3) this gives ",A,C" and
				// ",1,3".
				for (BaseListItem item : listView.itemList) {
					if(item.isChecked()){
						value += "," + item.getTitle();
						keys += "," + item.getId().toString();
					}
				}
				// With nothing checked both strings stay empty and setValue is skipped, yet summit
				// below still runs.
				if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(keys)) {
					// Dropping the first character removes the leading comma, turning ",A,C" into
					// "A,C".
					value = value.substring(1, value.length());
					keys = keys.substring(1, keys.length());
					setValue(value, keys);
				}
				
				summit();
			}
		});
		
		listener = new AdapterView.OnItemClickListener() { //点击切换联系人选中
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BaseListItem item = listView.itemList.get(position);
				boolean src = item.isChecked();
				// The image is swapped on the tapped row's own view and the item's flag is flipped
				// below, so the drawn state and the state OK reads stay in step.
				ImageView imgCheckBox = (ImageView) view.findViewById(R.id.img_checkbox);
				if (src) {
					imgCheckBox.setImageResource(R.drawable.checked_false);
				}else {
					imgCheckBox.setImageResource(R.drawable.checked_true);
				}
				listView.itemList.get(position).setChecked(!src);
			}
		};
	}

}
