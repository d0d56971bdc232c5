/*
 * Lets the user pick one record from a table. The constructor loads the table for the given cloud
 * and binds it to the list with defQuery. Tapping an item hands its title and id to setValue and
 * summit. If the table allows adding, the OK button is relabelled and opens AppFormPage in Add
 * mode. The new record's text and value then go to the hosting FormPage's active field, not back
 * through this picker. Otherwise the button is hidden.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.layout.view.ListView;
import com.fenvevex.cloudapps.view.widget.list.BaseListAdapter;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.TwoLineAdapter;
import com.fenvevex.cloudapps.view.widget.toolbar.SearchBar;

import java.util.HashMap;
import java.util.Map;

public class EntityPicker extends BasePicker {
	private ListView listView;
	private Map<String, String> queryParams = new HashMap<String, String>();
	private String cloud;
	private String defQuery;

	public EntityPicker(BasePage page, String cloud, String defQuery) {
		super(page, 0.6D);
		this.cloud = cloud;
		this.defQuery = defQuery;
		addView();

		AppAction.loadTable(page, cloud, new AppAction.OnTableResponse() {
			@Override
			public void tableResponse(TableEntity table) {
				if (table != null) {
					setTitle("选择<" + table.getTableName() + ">");
					// listener is a field initializer, so it is non-null by the time this callback
					// uses it.
					listView.bindData(table, defQuery, listener);
					showAdd(table);
				}
			}
		});
	}

	private void addView() {
		BaseListAdapter adapter = new TwoLineAdapter(page, false);
		listView = new ListView(page, adapter);
		listView.hideSearchLayout();
		listView.hidelineabovelist();
		pickerBody.addView(listView);
		showSearchBar(l);
	}

	private void showAdd(TableEntity table) {
		// Reached only from the table callback, so the button keeps its default state until the
		// table loads.
		if (table.CanAdd()) {
			btnOK.setText("新增");
			addListener();
		} else {
			btnOK.setVisibility(8);
		}
	}

	/**
	 * Lets the caller show or hide the button after showAdd has set it.
	 */
	public void setAddbtnVisibility(boolean param) {
		if (param) {
			btnOK.setVisibility(0);
		} else {
			btnOK.setVisibility(8);
		}
	}

	private void addListener() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(page, AppFormPage.class);
				intent.putExtra("cloud", cloud);
				intent.putExtra("op", "Add");
				// Request code 2. The handler registered next casts page to FormPage, so this path
				// requires the page to be a FormPage.
				page.startActivityForResult(intent, 2);
				page.setOnActivityResult(new BasePage.OnActivityResult() {
					@Override
					public void onResult(int requestCode, int resultCode, Intent data) {
						if (data != null) {
							String text = data.getStringExtra("text");
							String value = data.getStringExtra("value");
							// The active field is set only when the add form returns both a
							// non-empty text and a non-empty value.
							if ((!TextUtils.isEmpty(text)) && (!TextUtils.isEmpty(value)) && (((FormPage) page).activeFieldView != null)) {
								((FormPage) page).activeFieldView.setValue(text, value);
							}
						}
					}
				});
				// The picker hides right away, without waiting for the add form to return.
				EntityPicker.this.hide();
			}
		});
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BaseListItem listItem = (BaseListItem) listView.itemList.get(position);
			setValue(listItem.getTitle(), listItem.getId().toString());
			summit();
		}
	};

	SearchBar.doSearchListener l = new SearchBar.doSearchListener() {
		@Override
		public void doSearch(String keyword) {
			// Only key_word is put into queryParams. defQuery goes to bindData alone.
			queryParams.put("key_word", keyword);
			listView.query(queryParams);
		}
	};
}
