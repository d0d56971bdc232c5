/*
 * Lets the user pick several records from one table. A summary line above the list shows the
 * titles of the records picked so far. The constructor builds the views and listeners and then
 * asks AppAction to load the table for the given cloud. That callback sets the title and binds the
 * table to the list. Tapping an item toggles its checked state and updates the picker's selection.
 * A search re-queries the list and keeps those checks. OK joins the checked titles and ids and
 * passes them to setValue.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.ListView;
import com.fenvevex.cloudapps.view.widget.list.BaseListAdapter;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.ThreeLineAdapter;
import com.fenvevex.cloudapps.view.widget.toolbar.SearchBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitiesPicker extends BasePicker {
	private ListView listView;
	private View viewline;
	private TextView input;
	private BaseListAdapter adapter;
	/**
	 * Shared by every search, so each new keyword replaces the previous key_word entry.
	 */
	private Map<String, String> queryParams = new HashMap<String, String>();
	private AdapterView.OnItemClickListener listener;

	public EntitiesPicker(BasePage page, String cloud) {
		super(page, 0.7D);
		addView();
		// addListener runs before loadTable, so the item click listener is already assigned when
		// the table callback passes it to bindData.
		addListener();

		AppAction.loadTable(page, cloud, new AppAction.OnTableResponse() {
			@Override
			public void tableResponse(TableEntity table) {
				if (table != null) {
					setTitle("选择<" + table.getTableName() + ">");
					listView.bindData(table, "", listener);
				}
			}
		});
	}

	private void addView() {
		adapter = new ThreeLineAdapter(page, true);
		adapter.setCheckbox(true);
		this.input = new TextView(page);
		this.input.setTextAppearance(page, R.style.sty_text_show);
		this.input.setBackgroundResource(R.drawable.edit_text);
		this.input.setHeight(120);
		this.input.setTextSize(17.0F);
		this.input.setGravity(16);
		// The summary field and the divider below it start hidden. The item click listener shows
		// them only while at least one item is selected.
		this.input.setVisibility(8);
		this.pickerBody.addView(this.input);
		this.viewline = new View(page);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				-1, 20);
		this.viewline.setLayoutParams(linearParams);
		this.viewline.setBackgroundColor(getResources().getColor(
				R.color.viewline_color));
		this.viewline.setVisibility(8);
		this.pickerBody.addView(this.viewline);

		this.listView = new ListView(page, adapter);
		this.listView.hideSearchLayout();
		this.listView.hidelineabovelist();
		this.pickerBody.addView(this.listView);

		// l is a field initializer, so it is already set by the time the constructor body calls
		// addView.
		showSearchBar(l);
	}

	private void addListener() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each title gets a ", " prefix and each id a "," prefix, and then one leading
				// character is cut off. For titles A, B and ids 3, 7 this gives " A, B" and "3,7".
				String selected = "";
				String ids = "";
				List<BaseListItem> selects = getSelects();
				for (BaseListItem baseListItem : selects) {
					if (baseListItem.isChecked()) {
						selected = selected + ", " + baseListItem.getTitle();
						ids = ids + "," + baseListItem.getId().toString();
					}
				}
				if (!TextUtils.isEmpty(selected) && !TextUtils.isEmpty(ids)) {
					selected = selected.substring(1, selected.length());
					ids = ids.substring(1, ids.length());
					setValue(selected, ids);
				}
				// summit runs even when nothing is checked. In that case setValue is skipped.
				summit();
			}
		});

		listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's itemList is indexed by the clicked position. The toggle keeps the
				// item's checked flag and the picker's selection set in step.
				BaseListItem baseListItem = (BaseListItem) listView.itemList
						.get(position);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.img_checkbox);
				if (baseListItem.isChecked()) {
					baseListItem.setChecked(false);
					rmvSelectItem(baseListItem);
				} else {
					baseListItem.setChecked(true);
					addSelectItem(baseListItem);
				}
				adapter.notifyDataSetChanged();

				// The summary is rebuilt from getSelects, not from the visible list, so it also
				// counts items picked before a search changed the results.
				String titles = "";
				List<BaseListItem> selects = getSelects();
				for (BaseListItem selectItem : selects) {
					titles = titles + ", " + selectItem.getTitle();
				}
				if (!TextUtils.isEmpty(titles)) {
					titles = titles.substring(1, titles.length());
					listView.showlineabovelist();
				}
				// The views are shown first and hidden again if no title remains, so clearing the
				// last selection collapses them.
				input.setVisibility(0);
				input.setText(titles);
				viewline.setVisibility(0);
				if (TextUtils.isEmpty(titles)) {
					input.setVisibility(8);
					viewline.setVisibility(8);
					listView.hidelineabovelist();
				}
			}
		};
	}

	SearchBar.doSearchListener l = new SearchBar.doSearchListener() {
		@Override
		public void doSearch(String keyword) {
			queryParams.put("key_word", keyword);
			// This is registered before query, so items that come back from this search and are
			// already selected are shown checked.
			listView.setOnDataChanged(new ListView.OnDataChanged() {
				@Override
				public void onChanged(List<BaseListItem> itemList) {
					// keep previously selected items checked in the new results
					for (BaseListItem baseListItem : itemList) {
						if (EntitiesPicker.this.hasSelectItem(baseListItem)) {
							baseListItem.setChecked(true);
						}
					}
				}
			});
			listView.query(queryParams);
		}
	};
}
