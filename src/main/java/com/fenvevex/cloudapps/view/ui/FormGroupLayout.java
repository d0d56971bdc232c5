/*
 * Collapsible section of the detail form holding either field rows or a list of related records
 * from the server. Tapping the title bar adds or removes field_layout; the first expand of a
 * section with a table calls reload. reload's LoadThread fetches rows off the main thread and
 * posts message 1, and the handler runs handData on the thread that built the view. handData
 * attaches the ListView the first time, rebuilds entityList through CloudUtil.BindPage, sizes the
 * list and puts the count in the title. loadData or loadSubData must run before a load, since they
 * set the table and create the adapter.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.ServerEntity;
import com.fenvevex.cloudapps.bean.SubtableEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.DensityUtil;
import com.fenvevex.cloudapps.uitl.FormUtil;
import com.fenvevex.cloudapps.view.adapter.CommonListAdapter;
import com.fenvevex.cloudapps.view.adapter.OpRecordAdapter;

import java.util.ArrayList;
import java.util.List;

//出来详情页面中的一行组件，类似于列表，有点像分组那样
public class FormGroupLayout extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    private LinearLayout                group_layout;
    private LinearLayout                field_layout;
    private TextView                    mTitle;
    private RelativeLayout              mTitleVessel;
    private ImageView                   mIconState;
    private ImageView                   mAdd;
    private ImageView                   mFastadd;
    private BaseAdapter                 adapter;
    private ListView                    mListview;
    /**
     * Shared with the adapter; handData clears and refills it in place so the adapter keeps the
     * same list.
     */
    private List<CommonEntity>          entityList               = new ArrayList<CommonEntity>();

    private Handler                     handler;
    private boolean                     expand                   = false;
    /**
     * Becomes true once handData has put the ListView back into field_layout.
     */
    private boolean                     load                     = false;
    private Integer                     tag                      = 0;
    /**
     * Record count shown in the title; titleSelct refuses to expand a subtable section while it is
     * zero.
     */
    private Integer                     count                    = 0;
    private String                      keyName;
    private String                      title;
    private boolean                     isSubtableLayout         = false;           //title==null也有显示和隐藏功能，是子表的
    private boolean                     readonly;
    
    /**
     * Latest server response, written by LoadThread and read by handData after the message
     * arrives.
     */
    private CloudJsonObject jsonArray;
    private PageFormActivity context;
    public SubtableEntity subtable;
    public TableEntity table;


    /**
     * 组控件构造函数
     * @param context
     * @param keyName 标识名
     * @param tag
     * @param title 标题
     * @param expand 是否展开
     */
    public FormGroupLayout(PageFormActivity context, String keyName, Integer tag, String title, boolean expand) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.form_group, this);
        this.keyName = keyName;
        this.title = title;
        this.expand = expand;
        this.context = context;
        this.tag = tag;

        initView();
        initEvent();
        // A Handler built with no looper binds to the constructing thread's looper, so handData
        // runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    handData();
                }
            }
        };
        changeIconSate();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        group_layout = (LinearLayout) findViewById(R.id.group_layout);
        mTitleVessel = (RelativeLayout) findViewById(R.id.group_toolbar);
        mTitle = (TextView) findViewById(R.id.group_title);
        mIconState = (ImageView) findViewById(R.id.icon_state);
        // expand is already set, since the constructor assigns it before calling initView.
        changeIconSate();
        mAdd = (ImageView) findViewById(R.id.btn_add);
        mFastadd = (ImageView) findViewById(R.id.btn_fast_add);
        mAdd.setVisibility(INVISIBLE);
        field_layout = (LinearLayout) findViewById(R.id.field_layout);
        mListview = (ListView) findViewById(R.id.page_list);
        // The ListView stays detached until handData first adds it back, so a section without
        // loaded data shows no empty list.
        field_layout.removeView(mListview); //将ListView隐藏了
        // With no title the toolbar is removed, so tapping cannot toggle the section.
        if (title == null) {
            group_layout.removeView(mTitleVessel);
        }
        mTitle.setText(title);
    }

    /**
     * 添加事件监听
     */
    private void initEvent() {
        mTitleVessel.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mFastadd.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        mListview.setOnItemClickListener(this);
    }

    /**
     * 更改显示/隐藏图标
     */
    private void changeIconSate() {
        if (expand) {
            this.mIconState.setImageResource(R.drawable.icon_open);
        } else {
            this.mIconState.setImageResource(R.drawable.icon_close);
        }
    }

    private void handData() {
        if (!load) {
            // Added only once, because adding a view that already has a parent throws
            // IllegalStateException.
            field_layout.addView(mListview);
            load = true;
        }
        // 重新绑定数据
        if (jsonArray != null && !jsonArray.has("id")) {        //排除详情加载数据的情况
            entityList.clear();
            //绑定列表数据到显示页面
            CloudUtil.BindPage(table, jsonArray.getJSONArray("rows"), entityList);
            adapter.notifyDataSetChanged();

            // 重新设置列表的高度
            android.view.ViewGroup.LayoutParams params = mListview.getLayoutParams();
            // Each row is allowed 100dp, so 4 records give 400dp in pixels and the list shows in
            // full inside the form.
            int height = DensityUtil.dip2px(context, 100);
            params.height = height * entityList.size();
            mListview.setLayoutParams(params);
            setCount(entityList.size());
        }
    }

    @Override
    public void addView(View view) {
        field_layout.addView(view);
    }

    public void setFocus() {
        // Only opens the section; when already expanded it does nothing.
        if (!this.expand) {
            this.expand = true;
            // field_layout may still sit in group_layout from inflation, so it is added only when
            // detached.
            if(field_layout.getParent() == null) {
                group_layout.addView(field_layout);
            }
            // Fetches only when a table is set and the ListView has not yet been filled.
            if (table != null && !load) { //当列表首次显示的时候才加载数据
                reload();
            }
        }
    }

    public void loadSubData(SubtableEntity subtable, boolean readonly) {
        isSubtableLayout = true;
        this.subtable = subtable;
        // A table definition loaded here is cached on the subtable so later uses skip the load.
        if(subtable.getTable() == null) {
            subtable.setTable(CloudUtil.LoadTable(context, subtable.getKeyName()));
        }
        this.table = subtable.getTable();
        this.readonly = readonly;
        // Add appears only when the section is editable and the table allows adding.
        if (!readonly && table.CanAdd()) {
            mAdd.setVisibility(View.VISIBLE);
            if (subtable != null && subtable.getGroupField() != null) { //当所属的子表字段不为空的时候才显示快速添加图标
                mFastadd.setVisibility(View.VISIBLE);
            }
        }
        setAdapter(table);
    }

    public void loadData(TableEntity table, boolean readonly) {
        // Also marks the section as a subtable layout, so a zero count blocks expanding.
        isSubtableLayout = true;
        this.table = table;
        this.readonly = readonly;
        if (!readonly && table.CanAdd()) { //当不只读的时候才显示添加按钮
            mAdd.setVisibility(View.VISIBLE);
            // subtable is set only by loadSubData, so fast add shows here only if loadSubData ran
            // earlier.
            if (subtable != null && subtable.getGroupField() != null) {
                mFastadd.setVisibility(View.VISIBLE);
            }
        }
        setAdapter(table);
    }

    public void reload() {
        // Without a parent record in context.object no request is made, since the query needs its
        // id.
        if(context.object != null) {
            new LoadThread().start();
        }
    }

    public void setCount(Integer count) {
        this.count = count;
        // Example: title "Contacts" and count 3 give "Contacts : 3".
        mTitle.setText(title + " : " + count);
    }

    private void setAdapter(TableEntity table) {
        // op_record rows use their own adapter and every other table uses CommonListAdapter, both
        // over entityList.
        if(table.getKeyName().equals("op_record")){
            adapter = new OpRecordAdapter(context, table, entityList);
            System.out.println("适配器执行1");
        }else{
            adapter = new CommonListAdapter(context, table, entityList);
            System.out.println("适配器执行2");
        }
        mListview.setAdapter(adapter);
    }

    private class LoadThread extends Thread {
        public void run() {
            if (table != null) {
                // A table with no field definitions is replaced by a full definition loaded by key
                // name before querying.
                if (table.getFieldList().size() == 0)
                    table = CloudUtil.LoadTable(context, table.getKeyName());
                String data;
                // The filter names the parent table and record: op_record and attachment_record
                // pass table_name with record_id or entity_id, others pid and pcloud, e.g. id 42
                // in table order gives &pid=42&pcloud=order.
                if (table.getKeyName().equals("op_record")) {
                    data = String.format("&table_name=%s&record_id=%d", context.table
                            .getKeyName(), context.object.getInt("id"));
                }else if(table.getKeyName().equals("attachment_record")){
                    data = String.format("&table_name=%s&entity_id=%d", context.table
                            .getKeyName(), context.object.getInt("id"));
                }else {
                    data = String.format("&pid=%d&pcloud=%s", context.object.getInt("id"), context.table
                            .getKeyName());
                }
                // The network call runs on this worker thread; the result reaches handData through
                // the jsonArray field.
                jsonArray = CloudUtil.getJSONObject(context, "op=List&_right=auto&cloud=" + table.getKeyName() + data);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * ListView子项的点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    	
		// Taps on op_record rows are ignored.
		if (!"op_record".equals(table.getKeyName())) { //点击子项的时候选择查看详情
			selectAction(position);
		}
        
    }

	private void selectAction(int pos) {
		if (table.getKeyName().equals("attachment_record")) { //点击子项的时候选择查看详情
			ServerEntity fs = CloudUtil.BasePath(context, "FS");
			// Attachment rows open from the FS server's download URL, using the row's key_name as
			// the file name.
			String url = fs.toUrl() + "/api.do?op=Download&cloud="	+ context.table.getKeyName() + "&filename="+ entityList.get(pos).getJsonObject().getString("key_name");
			FormUtil.ShowImage(context, table, url);
		}else {
			// Other rows open the subtable view in Show mode for the tapped record's id.
			context.ShowSubtableView("Show", table, entityList.get(pos).getId());
		}
	}

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        if (v == mAdd) {
            addRecord();
        } else if (v == mFastadd) {
            fastAddRecord();
        } else if (v == mTitle) {
            titleSelct();
        } else if (v == mTitleVessel) {
            titleSelct();
        }
    }

    public void addRecord() {
    	/*第一个参数是动作名称，第二个是表格信息对象，第三个是id值*/
        context.ShowSubtableView("Add", table, null);
    }

    public void fastAddRecord() {
        // Passes subtable, which stays null unless loadSubData ran.
        context.ShowFastAdd("Fast", subtable);
    }

    private void titleSelct() {
        if (this.count == 0 && isSubtableLayout) {
            Toast.makeText(context, "无数据记录", Toast.LENGTH_SHORT).show();
        } else {
            if (expand) {
                expand = false;
                // Collapsing detaches field_layout with the ListView still inside, so loaded rows
                // survive a later expand.
                group_layout.removeView(field_layout);
            } else {
                setFocus();
            }
            // Refreshes the icon after either branch so it matches the new expand state.
            changeIconSate();
        }
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

}
