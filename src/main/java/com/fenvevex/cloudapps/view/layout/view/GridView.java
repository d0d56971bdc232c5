/*
 * Shows list items in a grid through an adapter supplied by the caller and bound once to an
 * internal item list. bindData sets the column count, adds items and sets the click listener.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.list.BaseGridAdapter;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;

import java.util.ArrayList;
import java.util.List;

public class GridView extends android.widget.GridView {
    private BaseGridAdapter adapter;
    private BasePage page;
    private List<BaseListItem> itemList = new ArrayList<BaseListItem>();

    public GridView(BasePage p, BaseGridAdapter adapter) {
        super(p);
        initView(p, adapter);
    }

    private void initView(BasePage context, BaseGridAdapter adapter) {
        this.page = context;
        this.adapter = adapter;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_list, this, false);
        // The adapter is bound to itemList only here; bindData afterwards just changes that list
        // and notifies.
        adapter.bind(itemList);
        setAdapter(adapter);
    }

    public void bindData(List<BaseListItem> data, int colNum, AdapterView.OnItemClickListener listener) {
        // Column count is set on every call, so the latest call applies to all items.
        setNumColumns(colNum);
        // Appends to the list the adapter shows and never replaces it, so repeated calls build up items.
        itemList.addAll(data);
        adapter.notifyDataSetChanged();
        setOnItemClickListener(listener);
    }

    public void bindUrl(String url, int colNum, AdapterView.OnItemClickListener listener) {

    }
}
