/*
 * Feeds an expandable list from BaseGroupItem groups, each holding its own BaseListItem children.
 * Group headers are plain blue text. Child rows reuse the grid cell layout with the same binding
 * as the grid adapter. bind must run before the list asks for counts, because groupList is read
 * there without a null check.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;

import java.util.List;

public class BaseGroupAdapter extends BaseExpandableListAdapter {

  private Activity ctx;
  private LayoutInflater inflater;
  private List<BaseGroupItem> groupList;

  public BaseGroupAdapter(Activity context) {
    this.ctx = context;
    inflater = LayoutInflater.from(context);
  }

  public void bind(List<BaseGroupItem> groupList) {
    // Stores the caller's list without copying it or notifying observers.
    this.groupList = groupList;

  }

  @Override
  public int getGroupCount() {
    return groupList.size();
  }


  @Override
  public int getChildrenCount(int groupPosition) {
    // Relies on each group's itemList being non-null, which BaseGroupItem's constructor ensures.
    return groupList.get(groupPosition).itemList.size();
  }


  @Override
  public Object getGroup(int groupPosition) {
    return groupList.get(groupPosition);
  }


  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return groupList.get(groupPosition).itemList.get(childPosition);
  }


  @Override
  public long getGroupId(int groupPosition) {
    // Ids are plain positions, and hasStableIds reports false, so ids are not kept across data
    // changes.
    return groupPosition;
  }


  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }


  @Override
  public boolean hasStableIds() {
    return false;
  }


  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    // Builds a new TextView on each call. convertView is not reused.
    TextView textView = new TextView(ctx);
    // A null title shows as empty text.
    textView.setText(groupList.get(groupPosition).title);
    textView.setTextColor(Color.BLUE);


    return textView;
  }


  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                           ViewGroup parent) {
    BaseViewHolder holder;
    // Same holder pattern as the grid adapter: look up the child views once, then reuse them
    // through the tag.
    if (view == null) {
      holder = new BaseViewHolder();
      view = inflater.inflate(R.layout.widget_grid_adapter, parent, false);
      holder.icon = (ImageView) view.findViewById(R.id.icon);
      holder.title = (TextView) view.findViewById(R.id.title);
      holder.subtitle1 = (TextView) view.findViewById(R.id.subtitle1);
      holder.subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
      holder.notice = (TextView) view.findViewById(R.id.notice);
      holder.trip = (TextView) view.findViewById(R.id.trip);
      holder.checkbox = (ImageView) view.findViewById(R.id.img_checkbox);
      holder.leftView = (RelativeLayout) view.findViewById(R.id.left_view);//自定义左侧
      view.setTag(holder);
    } else {
      holder = (BaseViewHolder) view.getTag();
    }
    // Only the group index is checked. childPosition must be valid for that group's itemList, or
    // get throws.
    if (groupList != null && groupList.size() > groupPosition) {
      BaseListItem entity = groupList.get(groupPosition).itemList.get(childPosition);
      //设置数据
      holder.title.setText(entity.getTitle());
      holder.subtitle1.setText(entity.getSubtitle1());
      holder.subtitle2.setText(entity.getSubtitle2());
      holder.notice.setText(entity.getNotice());
      holder.trip.setText(entity.getTrip());
      //设置通知颜色
      String color = entity.getColor();
      // Only "red" and "orange" change the notice colour. Other values keep the colour the cell
      // already had.
      if ("red".equals(color)) {
        holder.notice.setTextColor(ctx.getResources().getColor(R.color.red));
      } else if ("orange".equals(color)) {
        holder.notice.setTextColor(ctx.getResources().getColor(R.color.orange));
      }
      //默认选择框不可见
      holder.checkbox.setVisibility(View.INVISIBLE);
      //设置是否选中
      boolean isChecked = entity.isChecked();
      // The image tracks isChecked while the checkbox itself stays hidden.
      if (isChecked) {
        holder.checkbox.setImageResource(R.drawable.checked_true);
      } else {
        holder.checkbox.setImageResource(R.drawable.checked_false);
      }
    }
    return view;
  }


  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {

    // Every child reports false, so the list treats child rows as not selectable.
    return false;
  }


}
