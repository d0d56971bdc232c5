/*
 * Binds BaseListItem rows to cells inflated from the grid layout. Recycled cells are reused
 * through a holder stored as the view's tag. Each cell fills its texts, colours the notice and
 * sets the checkbox image, which stays hidden.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;

import java.util.List;

/**
 * Grid adapter over the list that bind hands it; getCount reports no items while it is unset.
 */
public class BaseGridAdapter extends BaseAdapter {
  private Activity ctx;
  private LayoutInflater inflater;
  private List<BaseListItem> itemList;

  public BaseGridAdapter(Activity context) {
    this.ctx = context;
    inflater = LayoutInflater.from(context);
  }

  public void bind(List<BaseListItem> itemList) {
    // Keeps the caller's list itself, not a copy. It does not notify observers, so callers refresh
    // the view themselves.
    this.itemList = itemList;
  }

  @Override
  public int getCount() {
    return this.itemList == null ? 0 : this.itemList.size();
  }

  @Override
  public Object getItem(int position) {
    // No null check is made here. The framework only asks for positions below getCount, which is 0
    // while no list is bound.
    return itemList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    BaseViewHolder holder;
    // A fresh cell looks up its child views once and keeps them in the holder. A recycled cell
    // takes the holder back from its tag.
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
    // A position beyond the list returns the cell untouched, so a recycled cell keeps its old
    // content.
    if (itemList != null && itemList.size() > position) {
      BaseListItem entity = itemList.get(position);
      //设置数据
      holder.title.setText(entity.getTitle());
      holder.subtitle1.setText(entity.getSubtitle1());
      holder.subtitle2.setText(entity.getSubtitle2());
      holder.notice.setText(entity.getNotice());
      holder.trip.setText(entity.getTrip());
      //设置通知颜色
      String color = entity.getColor();
      // Only "red" and "orange" set a colour. Any other value leaves the notice colour as it was,
      // which on a recycled cell is the colour from its previous item.
      if ("red".equals(color)) {
        holder.notice.setTextColor(ctx.getResources().getColor(R.color.red));
      } else if ("orange".equals(color)) {
        holder.notice.setTextColor(ctx.getResources().getColor(R.color.orange));
      }
      //默认选择框不可见
      holder.checkbox.setVisibility(View.INVISIBLE);
      //设置是否选中
      boolean isChecked = entity.isChecked();
      // The image follows isChecked even though the checkbox was just hidden.
      if (isChecked) {
        holder.checkbox.setImageResource(R.drawable.checked_true);
      } else {
        holder.checkbox.setImageResource(R.drawable.checked_false);
      }
    }
    return view;
  }
}
