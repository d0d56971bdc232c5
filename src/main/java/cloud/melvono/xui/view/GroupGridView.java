/*
 * An expandable list that holds a public list of group items and an expandable flag; the
 * constructor only passes the context on.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.widget.ExpandableListView;

import cloud.melvono.xui.widget.list.BaseGroupItem;

import java.util.ArrayList;
import java.util.List;

public class GroupGridView extends ExpandableListView {

    public boolean expandable;
    public List<BaseGroupItem> itemList = new ArrayList<BaseGroupItem>();

	public GroupGridView(Context context) {
		super(context);
	}

}
