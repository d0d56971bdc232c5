/*
 * Renders a table's records as list rows with a title, two subtitles, a notice, an offline or
 * draft badge and a toolbar of action buttons. getView reuses row views through a holder stored as
 * the view tag, then binds the record at the given position. Actions come from the table for the
 * record's review state, which defaults to 1. Only ajax-type actions become buttons, and only when
 * the record's _action_right flag is set. A click hands the action and record to the hosting
 * PageListActivity through CallAjax, so the adapter must be built with that activity.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageListActivity;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.bean.ActionEntity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.ServerEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器
 */
public class CommonListAdapter extends BaseAdapter {
    /**
     * Kept as an Activity because button clicks cast it to PageListActivity.
     */
    private Activity ctx; // 运行上下文
    private List<CommonEntity> list; // 列表信息集合
    private LayoutInflater inflater; // 视图容器
    private TableEntity table; // 表对象
    private MyApplication application;
    private Map<Integer, ViewHolder> ViewMap = new HashMap<Integer, ViewHolder>();
    /**
     * Null from the three-argument constructor; the value "select" makes getView return before
     * building the toolbar.
     */
    private String mode;

    public CommonListAdapter(Activity context, TableEntity table, List<CommonEntity> list) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.table = table;
        this.mode= null;
    }

    public CommonListAdapter(Activity context, TableEntity table, List<CommonEntity> list, String mode) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.table = table;
        this.mode = mode;
    }

    // =========================================================================
    // ==  继承方法区域
    // =========================================================================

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
     * Removes the item from the caller's list itself; the list view only shows the change once
     * notifyDataSetChanged is called.
     */
    public void remove(int position) {
        list.remove(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Child views are looked up once per inflated row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_com_list, parent, false);

            holder.toolbar = (LinearLayout) convertView.findViewById(R.id.toolbar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle1 = (TextView) convertView.findViewById(R.id.subtitle1);
            holder.subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
            holder.labOffLine = (TextView) convertView.findViewById(R.id.lab_off_line);
            holder.notice = (TextView) convertView.findViewById(R.id.lab_notice);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommonEntity entity = list.get(position);

        System.out.println("公司联系人中设置的数据是："+entity.toString());

        holder.title.setText(entity.getTitle());
        holder.subtitle1.setText(entity.getSubtitle1());
        holder.subtitle2.setText(entity.getSubtitle2());
        // The badge and notice are reset first because a recycled row may still show text from an
        // earlier record.
        holder.labOffLine.setText("");
        holder.notice.setText("");

        if (entity.getNotice() != null) {
            holder.notice.setText(entity.getNotice());
        }

        if (table.getIconField() != null) {
            ServerEntity fs = CloudUtil.BasePath(this.ctx, "FS");

            FieldEntity field = table.getIconField();
            String url = "";

            if (field.getDataType().equals("image")) {
                url = entity.getIconValue() + "&preview=true";
            } else {
                if (table.getKeyName().equals("attachment_record")) {
                    url = fs.toUrl() + "api.do?op=Download&cloud=" + table.getRealName()
                            + "&filename=" + entity.getIconValue()
                            + "&preview=true";
                } else {
                    url = fs.toUrl() + "api.do?op=Download&cloud=" + table.getRealName()
                            + "&field=" + field.getKeyName() + "&id=" + entity.getId()
                            + "&preview=true";
                }

            }

        } else {
            if (entity.getJsonObject().has("create_entity")) {
                ServerEntity fs = CloudUtil.BasePath(this.ctx, "FS");
                String url = fs.toUrl() + "api.do?op=Download&cloud=" + "user"
                        + "&field=" + "face_image" + "&id="
                        + entity.getJsonObject().getString("create_entity_id")
                        + "&preview=true";
            }
        }

        // When a record is both offline and dirty, the draft check runs second, so the badge reads
        // 草稿.
        if (entity.getOffLine()) {
            holder.labOffLine.setVisibility(View.VISIBLE);
            holder.labOffLine.setText("离线");
        }

        if (entity.getIsDirty()) {
            holder.labOffLine.setVisibility(View.VISIBLE);
            holder.labOffLine.setText("草稿");
        }

        // 生成工具条
        Integer reviewState = entity.getJsonObject().getInteger("review_state_id", 1);
        List<ActionEntity> actionList = table.getActionList(reviewState);

        // In select mode the method returns before the toolbar is cleared, so no action buttons
        // are added for this bind.
        if ("select".equals(mode)) {
            return convertView;
        }

        holder.toolbar.removeAllViews();
        if (actionList != null) {
            for (final ActionEntity action : actionList) {
                // 只为ajax类型的操作生成按钮
                if ("ajax".equals(action.getActionType())) {
                    // The flag is read from the record, not the action, so it shows or hides all
                    // of this record's ajax buttons together.
                    Boolean right = entity.getJsonObject().getBoolean("_action_right");
                    if (right == true) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so the 5-pixel gap looks smaller on denser
                        // screens.
                        lp.setMargins(5, 5, 5, 5);

                        Button button = new Button(this.ctx);
                        // Keeping the button unfocusable lets the list row still receive item
                        // clicks.
                        button.setFocusable(false);
                        button.setLayoutParams(lp);
                        button.setText(action.getKeyName());
                        button.setTextColor(this.ctx.getResources().getColor(R.color.white));
                        button.setBackgroundColor(this.ctx.getResources().getColor(R.color.button_green));

                        // Buttons are appended to the toolbar, which is cleared before each bind.
                        holder.toolbar.addView(button);

                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                // The cast throws ClassCastException if the adapter was created
                                // from any other activity.
                                PageListActivity page = (PageListActivity) ctx;
                                page.CallAjax(action, entity, null);
                            }
                        });
                    }
                }
            }
        }
        return convertView;
    }

    public final class ViewHolder {
        private LinearLayout toolbar;
        private TextView title;
        private TextView subtitle1;
        private TextView subtitle2;
        private TextView labOffLine;
        private TextView notice;
    }
}
