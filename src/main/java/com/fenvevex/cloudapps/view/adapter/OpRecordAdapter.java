/*
 * Shows operation records as rows with a title, a line with the creator and creation time, and the
 * creator's face image. Row views are reused through a holder kept as the view tag. getView builds
 * the image address from the file-server base path for the "FS" key plus a download query for the
 * user table's face_image field. The record's create_entity_id fills the id, and the address goes
 * to CloudUtil.LoadImage with a default face drawable.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.ServerEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作记录适配器
 */
public class OpRecordAdapter extends BaseAdapter {
    private Context ctx; // 运行上下文
    private List<CommonEntity> list; // 列表信息集合
    private LayoutInflater inflater; // 视图容器
    private TableEntity table; // 表对象
    private MyApplication application;
    private Map<Integer, ViewHolder> ViewMap = new HashMap<Integer, ViewHolder>();
    private String mode;

    public OpRecordAdapter(Context context, TableEntity table, List<CommonEntity> list) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.table = table;
        this.mode = null;
    }

    public OpRecordAdapter(Context context, TableEntity table, List<CommonEntity> list, String mode) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.table = table;
        this.mode = mode;
    }

    // =======================================================================
    // == 继承

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the item from the caller's list itself; the list view only updates after
     * notifyDataSetChanged.
     */
    public void remove(int position) {
        list.remove(position);
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.adapter_op_record, parent, false);

            holder.entityView = (LinearLayout) view.findViewById(R.id.entity_view);

            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subtitle1 = (TextView) view.findViewById(R.id.subtitle1);
            holder.subtitle2 = (TextView) view.findViewById(R.id.subtitle2);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CommonEntity entity = list.get(position);

        holder.title.setText(entity.getTitle());
        // The creator and the creation time are read from the record's JSON and joined with a
        // single space.
        holder.subtitle1.setText(entity.getJsonObject().getString("create_entity")
                + " " + entity.getJsonObject().getString("create_time"));

        // The file-server base path is resolved again on every bind.
        ServerEntity fs = CloudUtil.BasePath(this.ctx, "FS");
        // Example: with a base of B and a creator id of 7 the address is B +
        // "api.do?op=Download&cloud=user&field=face_image&id=7&preview=true"; no slash is added,
        // so the base itself must end with one.
        String url = fs.toUrl() + "api.do?op=Download&cloud=" + "user"
                + "&field=" + "face_image" + "&id="
                + entity.getJsonObject().getString("create_entity_id")
                + "&preview=true";

        // R.drawable.face is the fallback image handed to the loader.
        CloudUtil.LoadImage(this.ctx, holder.icon, url, R.drawable.face);

        return view;
    }

    public final class ViewHolder {
        private LinearLayout entityView;
        private ImageView icon;
        private TextView title;
        private TextView subtitle1;
        private TextView subtitle2;
    }

}
