/*
 * A grid that shows BaseListItem entries through an adapter the caller supplies, bound to the
 * grid's own item list. bindData sets the column count, appends the items, refreshes the adapter
 * and sets the click listener.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.view.LayoutInflater;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.list.BaseGridAdapter;
import cloud.melvono.xui.widget.list.BaseListItem;

import java.util.ArrayList;
import java.util.List;

public class GridView extends android.widget.GridView {

	private BasePage page;
	private BaseGridAdapter adapter;
	/**
	 * The adapter reads this list, so items reach the grid only through bindData.
	 */
	private List<BaseListItem> itemList = new ArrayList<BaseListItem>();

	public GridView(BasePage page, BaseGridAdapter adapter) {
		super(page);
		initView(page, adapter);
	}

	private void initView(BasePage page, BaseGridAdapter adapter) {
		this.page = page;
		this.adapter = adapter;
		LayoutInflater inflater = (LayoutInflater)page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_list, this, false);
		adapter.bind(itemList);
		this.setAdapter(adapter);
	}

	public void bindData(List<BaseListItem> itemList, int num_column, OnItemClickListener listener) {
		// The column count is applied on every call, so the latest call decides it.
		this.setNumColumns(num_column);
		// Adds to the grid's own list, which the adapter shows; repeated calls only append.
		this.itemList.addAll(itemList);
		adapter.notifyDataSetChanged();
		this.setOnItemClickListener(listener);
	}

	public void bindUrl(String url, int num_column, OnItemClickListener listener) {

	}

}
