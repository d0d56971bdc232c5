package com.fenvevex.cloudapps.view.widget.picker;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.ListView;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.SimpleAdapter;

import java.util.List;

/**
 * Shows a titled list of choices where one tap picks an item. The OK and quit buttons are
 * invisible, so choosing happens only by tapping a row, which passes the item's title and id to
 * setValue and summit. Callers provide the rows with setItemList, which binds them and caps the
 * list's height at half the screen height.
 */
public class SelectPicker extends BasePicker {
	private ListView listView;
	private List<BaseListItem> itemList;
	private String title;
	private AdapterView.OnItemClickListener listener;

	public SelectPicker(BasePage page, String title) {
		super(page, null);
		this.title = title;
		addView();
		addListener();
	}

	private void addView() {
		SimpleAdapter adapter = new SimpleAdapter(page);
		listView = new ListView(page, adapter);
		listView.hideSearchLayout();
		pickerBody.addView(listView);
		setTitle("请选择");
		if (!TextUtils.isEmpty(title)) {
			setTitle("请选择" + title);
		}
		// 4 is INVISIBLE, so both buttons keep their space but cannot be tapped.
		btnOK.setVisibility(4);
		btnQuit.setVisibility(4);
	}

	private void addListener() {
		listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes the list stored by setItemList, so setItemList must have run before any
				// tap.
				BaseListItem baseListItem = (BaseListItem) itemList.get(position);
				setValue(baseListItem.getTitle(), baseListItem.getId().toString());
				summit();
			}
		};
	}

	public void setItemList(List<BaseListItem> itemList) {
		this.itemList = itemList;
		// bindData gets the listener the field holds at this moment, so a custom listener should
		// be set with setListener before this call.
		listView.bindData(itemList, listener);
		// limit the list to half of the screen height
		int callheight = (int) (page.getWindowManager().getDefaultDisplay()
				.getHeight() * 0.5);
		int totalheight = listView.getTotalHeightofListView();
		// For example, on a 1920-pixel display callheight is 960. A list measured at 1200 is fixed
		// at 960, and one at 800 keeps its own height.
		if (totalheight > callheight) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, callheight);
			listView.setLayoutParams(lp);
			listView.requestLayout();
		}
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
}
