/*
 * Lists group items, each with plus and minus buttons that change a selection count for that item.
 * Counts live in selectMap, keyed by entity id and shared with the caller, who reads the chosen
 * quantities from the same map. Click listeners are attached once per inflated row and find their
 * item through the position stored in the holder, which getView updates on every bind. An id
 * missing from the map counts as zero.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.TableEntity;

import java.util.List;
import java.util.Map;

/**
 * 分组条目适配器，可增减每一项的选择数量
 */
public class GroupItemAdapter extends BaseAdapter {
    private Context ctx; // 运行上下文
    private List<CommonEntity> list; // 列表信息集合
    private LayoutInflater inflater; // 视图容器
    private TableEntity table; // 表对象
    private MyApplication application;
    /**
     * Owned by the caller; the buttons keep each stored count at zero or above.
     */
    private Map<Integer, Integer> selectMap;

    public GroupItemAdapter(Context context, TableEntity table,
                            List<CommonEntity> list, Map<Integer, Integer> selectMap) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.table = table;
        this.selectMap = selectMap;
    }

    // =========================================================================
    // ==  继承

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void remove(int position) {
        list.remove(position);
    }

    public View getView(final int position, View view, ViewGroup paren) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.adapter_group_item, paren, false);

            holder.labTitle = (TextView) view.findViewById(R.id.title);
            holder.labSubtitle1 = (TextView) view.findViewById(R.id.subtitle1);
            holder.labSubtitle2 = (TextView) view.findViewById(R.id.subtitle2);
            holder.txtCount = (EditText) view.findViewById(R.id.txt_count);
            holder.btnAdd = (ImageView) view.findViewById(R.id.btn_add);
            holder.btnMinus = (ImageView) view.findViewById(R.id.btn_minus);

            view.setTag(holder);

            // This final reference lets the anonymous listeners read the holder; they use its
            // position field at click time, not the position from the first bind.
            final ViewHolder Holder = holder;

            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Example: for an id not yet in the map the count starts at 0, becomes 1, is
                    // stored as 1 and shown as "1".
                    Integer count = selectMap.get(list.get(Holder.position).getId());
                    count = count == null ? 0 : count;

                    count++;

                    selectMap.put(list.get(Holder.position).getId(), count);

                    Holder.txtCount.setText(count.toString());
                }
            });
            holder.btnMinus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Integer count = selectMap.get(list.get(Holder.position).getId());
                    count = count == null ? 0 : count;

                    // Example: from 1 a press stores 0. From 0 or from a missing id the count
                    // falls to -1, is clamped back to 0, and the id is removed from the map.
                    count--;

                    if (count < 0) {
                        count = 0;
                        selectMap.remove(list.get(Holder.position).getId());
                    } else {
                        selectMap.put(list.get(Holder.position).getId(), count);
                    }

                    Holder.txtCount.setText(count.toString());
                }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 复用视图时按钮需作用于当前行
        holder.position = position;

        CommonEntity entity = list.get(position);

        holder.labTitle.setText(entity.getTitle());
        holder.labSubtitle1.setText(entity.getSubtitle1());
        holder.labSubtitle2.setText(entity.getSubtitle2());

        // Reading the count from the map on every bind keeps a recycled row's field in step with
        // the item it now shows.
        Integer count = selectMap.get(list.get(position).getId());
        count = count == null ? 0 : count;

        holder.txtCount.setText(count.toString());

        return view;
    }

    public final class ViewHolder {
        public TextView labTitle;
        public TextView labSubtitle1;
        public TextView labSubtitle2;
        public EditText txtCount;
        public ImageView btnAdd;
        public ImageView btnMinus;
        /**
         * Set by getView on every bind; the row's click listeners use it to find their item.
         */
        public int position;
    }

}
