/*
 * Extends ExpandableListView with a public list of group items and a public expandable flag; the
 * constructor only passes the context on.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.widget.ExpandableListView;

import com.fenvevex.cloudapps.view.widget.list.BaseGroupItem;

import java.util.ArrayList;
import java.util.List;

public class GroupGridView extends ExpandableListView {

	public List<BaseGroupItem> itemList = new ArrayList<BaseGroupItem>();
	public boolean expandable;

	public GroupGridView(Context context) {
		super(context);
	}
}
