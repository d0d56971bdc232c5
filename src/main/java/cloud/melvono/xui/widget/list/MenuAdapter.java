/*
 * Shows a fixed list of AURL menu entries, each as an icon and a title in an inflated menu row
 * layout. Views are looked up once per inflated row and cached in a MenuHolder stored as the
 * view's tag, so recycled rows skip the lookups. The separator line is hidden on the first row
 * only, so lines appear only between entries.
 */
package cloud.melvono.xui.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.AURL;

import java.util.List;

/**
 * 首页固定
 */
public class MenuAdapter extends BaseAdapter {
    Context ctx;
    List<AURL> menuItems;

    public MenuAdapter(Context ctx, List<AURL> menuItems) {
        super();
        this.ctx = ctx;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        // Assumes the list given to the constructor is not null; getView checks for null but this
        // does not.
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is its position, so ids are not stable if the list changes.
        return position;
    }

    private class MenuHolder {
        View line;
        ImageView icon;
        TextView title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuHolder h = null;
        // Inflates a new row only when the list view offers no recycled one; otherwise the cached
        // holder is reused.
        if (convertView == null) {
            h = new MenuHolder();
            convertView = View.inflate(ctx, R.layout.widget_menu_adapter, null);
            h.line = convertView.findViewById(R.id.home_menu_line);
            h.icon = (ImageView) convertView.findViewById(R.id.home_menu_icon_iv);
            h.title = (TextView) convertView.findViewById(R.id.home_menu_title_tv);
            convertView.setTag(h);
        } else {
            h = (MenuHolder) convertView.getTag();
        }

        // Both branches set the visibility because a recycled row may come from another position;
        // INVISIBLE keeps the line's space so the first row has the same height as the others.
        if (position == 0) {
            h.line.setVisibility(View.INVISIBLE);
        } else {
            h.line.setVisibility(View.VISIBLE);
        }
        // Guards against a position past the list's end, leaving the recycled row's old text and
        // icon in that case.
        if (menuItems != null && menuItems.size() > position) {
            AURL item = menuItems.get(position);
            h.title.setText(item.getTitle());
            h.icon.setImageResource(item.getIcon());
        }
        return convertView;
    }

}
