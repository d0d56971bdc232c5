/*
 * Pairs a group title with its child rows, which start as an empty list.
 */
package com.fenvevex.cloudapps.view.widget.list;

import java.util.ArrayList;
import java.util.List;

public class BaseGroupItem {
	String title;
	public List<BaseListItem> itemList;
	{
		itemList = new ArrayList<BaseListItem>();
	}
}
