/*
 * A group for the expandable adapter. It holds a title and a child list that starts empty and
 * never null, so counting children works before any are added.
 */
package cloud.melvono.xui.widget.list;

import java.util.ArrayList;
import java.util.List;

public class BaseGroupItem {
  String title;
  public List<BaseListItem> itemList;

  public BaseGroupItem() {
    itemList = new ArrayList<BaseListItem>();
  }


}
