/*
 * Binds BaseListItem rows to the list layout, with options for a checkbox column, a divider line
 * and hidden subtitles. A second list of earlier picks can be bound, and rows whose id matches one
 * of them come back checked when drawn. Subclasses use the context and an action-view listener
 * through protected fields. bind must be called before getCount, which reads itemList without a
 * null check.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.view.SideSlipListView;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {
  protected Activity ctx;
  private LayoutInflater inflater;
  private List<BaseListItem> itemList;
  /**
   * Earlier picks, compared with the bound rows by id only.
   */
  private List<BaseListItem> oldItemList;
  /**
   * Checkbox mode. When true, every bound row shows its checkbox.
   */
  private boolean checkbox = false;
  private boolean showLine;
  protected SideSlipListView.actionViewOnClickListener unClockViewOnClickListener;
  /**
   * One-way: once true, subtitles become INVISIBLE. Nothing here makes them visible again, even on
   * recycled rows.
   */
  public boolean isHideSubTitle = false; // 隐藏副标题


  public BaseListAdapter(Activity context) {
    this.ctx = context;
    inflater = LayoutInflater.from(context);
  }

  /**
   * The boxed argument is unboxed on assignment, so passing null throws.
   */
  public void setCheckbox(Boolean visable) {
    this.checkbox = visable;
  }

  public void bind(List<BaseListItem> itemList) {
    this.itemList = itemList;
  }

  public void bindOldList(List<BaseListItem> itemList) {
    this.oldItemList = itemList;
  }

  public boolean getShowLine() {
    return showLine;
  }

  public void setShowLine(boolean showLine) {
    this.showLine = showLine;
  }

  @Override
  public int getCount() {
    return this.itemList.size();
  }

  @Override
  public Object getItem(int position) {
    return itemList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    BaseViewHolder holder;
    if (view == null) {
      holder = new BaseViewHolder();
      view = inflater.inflate(R.layout.widget_list_adapter, parent, false);
      holder.icon = (ImageView) view.findViewById(R.id.icon);
      holder.title = (TextView) view.findViewById(R.id.title);
      holder.subtitle1 = (TextView) view.findViewById(R.id.subtitle1);
      holder.subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
      holder.notice = (TextView) view.findViewById(R.id.notice);
      holder.trip = (TextView) view.findViewById(R.id.trip);
      holder.checkbox = (ImageView) view.findViewById(R.id.img_checkbox);
      holder.item_line = view.findViewById(R.id.item_line);
      holder.unlocking = (TextView) view.findViewById(R.id.unlock);
      holder.content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
      holder.leftView = (RelativeLayout) view.findViewById(R.id.left_view);// 自定义左侧
      view.setTag(holder);
    } else {
      holder = (BaseViewHolder) view.getTag();
    }
    // Set on every draw, so a recycled row always matches the current showLine.
    if (!getShowLine()) {
      holder.item_line.setVisibility(View.GONE);
    } else {
      holder.item_line.setVisibility(View.VISIBLE);
    }

    if (this.isHideSubTitle) {
      holder.subtitle1.setVisibility(View.INVISIBLE);
      holder.subtitle2.setVisibility(View.INVISIBLE);
    }
    if (itemList != null && itemList.size() > position) {
      BaseListItem entity = itemList.get(position);

      // 之前已选中的条目重新标记为选中
      if (oldItemList != null) {
        // Each draw scans all of oldItemList. A match marks the entity checked for good, and
        // nothing here unchecks it. For example, with old ids "a" and "c", a row with id "c"
        // becomes checked, while "b" keeps its own state. Null ids on either side never match.
        for (int i = 0; i < oldItemList.size(); i++) {
          if (entity.getId() != null && oldItemList.get(i) != null) {
            if (entity.getId() != null && entity.getId().equals(oldItemList.get(i).getId())) {
              entity.setChecked(true);
            }
          }
        }
      }
      // 设置数据
      holder.title.setText(entity.getTitle());
      holder.subtitle1.setText(entity.getSubtitle1());
      holder.subtitle2.setText(entity.getSubtitle2());
      holder.notice.setText(entity.getNotice());
      holder.trip.setText(entity.getTrip());

      // 设置通知颜色
      String color = entity.getColor();
      // Only "red" and "orange" set the notice colour. Other values keep whatever colour the
      // recycled row had.
      if ("red".equals(color)) {
        holder.notice.setTextColor(ctx.getResources().getColor(R.color.red));
      } else if ("orange".equals(color)) {
        holder.notice.setTextColor(ctx.getResources().getColor(R.color.orange));
      }
      // 默认选择框不可见
      holder.checkbox.setVisibility(View.INVISIBLE);
      // 设置是否选中
      boolean isChecked = entity.isChecked();
      // A checked item shows the checkbox when checkbox mode is on.
      if (isChecked) {
        holder.checkbox.setImageResource(R.drawable.picker_checked);
        // Without checkbox mode, even a checked row keeps its box hidden.
        holder.checkbox.setVisibility(checkbox ? View.VISIBLE : View.INVISIBLE);
      } else {
        holder.checkbox.setImageResource(R.drawable.picker_unchecked);
        // In checkbox mode unchecked rows show the checkbox too; the inner isChecked test always
        // goes to the unchecked branch.
        if (checkbox) {
          holder.checkbox.setVisibility(View.VISIBLE);

          if (isChecked) {
            holder.checkbox.setImageResource(R.drawable.picker_checked);
          } else {
            holder.checkbox.setImageResource(R.drawable.picker_unchecked);
          }
        } else {
          holder.checkbox.setVisibility(View.INVISIBLE);
        }
      }
    }
    return view;
  }

  public void setUnClockViewOnClickListener(SideSlipListView.actionViewOnClickListener listener) {
    // Stored for subclasses to use. Nothing in this class calls it.
    this.unClockViewOnClickListener = listener;
  }

}
