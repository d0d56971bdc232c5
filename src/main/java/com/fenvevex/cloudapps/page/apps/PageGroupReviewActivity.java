/*
 * Lists the rows picked on PageGroupActivity and submits each as a new record. onCreate loads the
 * outer and group table metadata on the main thread and builds the list from cached rows keyed by
 * the shared select map. Submit starts SubmitThread, which posts one "Add" form per map entry,
 * removes the entries that succeeded and signals the handler. HandleSubmit then returns RESULT_OK
 * and finishes, or shows the server's remark and brings the submit button back.
 */
package com.fenvevex.cloudapps.page.apps;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.view.widget.cell.GroupItemAdapter;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PageGroupReviewActivity extends BaseActivity {
    private CommonEntity activeGroup;
    private MyApplication app;
    private Button btnSubmit;
    private String cloud;
    private TableEntity gTable;
    private String groupField;
    private ListView groupItemView;
    private String groupName;
    private String groupValue;
    private String group_cloud;
    private Handler handler;
    private GroupItemAdapter itemAdapter;
    private List<CommonEntity> itemList = new ArrayList();
    private String pcloud;
    private String pid;
    RelativeLayout prgWaiting;
    /**
     * Response of the last form SubmitThread sent; HandleSubmit reads it on the main thread after
     * message 1.
     */
    private CloudJsonObject submit_result;
    private TableEntity table;
    private TextView txt_title;
    OnClickListener submitOnClick = new OnClickListener() {
        public void onClick(View arg0) {
            if (PageGroupReviewActivity.this.app.getGroupSelectMap().size() == 0) {
                Toast.makeText(PageGroupReviewActivity.this, "至少选择一个" + PageGroupReviewActivity.this.gTable.getTableName(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Hiding the button keeps a second SubmitThread from starting; HandleSubmit shows it
            // again on failure.
            PageGroupReviewActivity.this.btnSubmit.setVisibility(View.INVISIBLE);
            PageGroupReviewActivity.this.prgWaiting.setVisibility(View.VISIBLE);
            new SubmitThread().start();
        }
    };
    OnClickListener backOnClick = new OnClickListener() {
        public void onClick(View v) {
            // Back always reports RESULT_CANCELED, so the picker screen stays open.
            PageGroupReviewActivity.this.finish();
            PageGroupReviewActivity.this.setResult(RESULT_CANCELED);
        }
    };

    /**
     * For each entry it sends parentField's key mapped to pid, groupField mapped to the entry key,
     * and groupValue, used as a column name, mapped to the entry value. For example, entry 5→2
     * sends groupField=5 and groupValue=2.
     */
    public class SubmitThread extends Thread {
        public void run() {
            List<Integer> removeList = new ArrayList();
            FieldEntity parentField = PageGroupReviewActivity.this.table.getParentField(PageGroupReviewActivity.this.pcloud);
            for (Entry<Integer, Integer> item : PageGroupReviewActivity.this.app.getGroupSelectMap().entrySet()) {
                Map<String, String> map = new HashMap();
                map.put(parentField.getKeyName(), PageGroupReviewActivity.this.pid);
                map.put(PageGroupReviewActivity.this.groupField, item.getKey().toString());
                map.put(PageGroupReviewActivity.this.groupValue, item.getValue().toString());
                PageGroupReviewActivity.this.submit_result = AppAction.SubmitForm(PageGroupReviewActivity.this, "Add", PageGroupReviewActivity.this.table.getKeyName(), map);
                // An id of 200 marks success. The key is collected and removed only after the
                // loop, so the map is not changed while its entry set is being iterated.
                if (PageGroupReviewActivity.this.submit_result.getInt("id") == 200) {
                    removeList.add(item.getKey());
                } else {
                    // Stops at the first failure, leaving submit_result holding the failing
                    // response and later entries unsent.
                    break;
                }
            }
            // Only accepted keys leave the map, so after a partial failure the remaining picks
            // stay for another try.
            for (Integer pk : removeList) {
                PageGroupReviewActivity.this.app.getGroupSelectMap().remove(pk);
            }
            Message msg = new Message();
            msg.what = 1;
            PageGroupReviewActivity.this.handler.sendMessage(msg);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_group_review);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        this.app = (MyApplication) getApplicationContext();
        this.groupItemView = (ListView) findViewById(R.id.item_list);
        this.prgWaiting = (RelativeLayout) findViewById(R.id.prg_loading);
        this.txt_title = (TextView) findViewById(R.id.topbar_title);
        this.btnSubmit = (Button) findViewById(R.id.btn_submit);
        this.btnSubmit.setOnClickListener(this.submitOnClick);
        this.cloud = getIntent().getStringExtra("cloud");
        this.table = AppAction.LoadTable(this, this.cloud);
        this.pid = getIntent().getStringExtra("pid");
        this.pcloud = getIntent().getStringExtra("pcloud");
        this.groupField = getIntent().getStringExtra("group_field");
        this.groupName = getIntent().getStringExtra("group_name");
        this.groupValue = getIntent().getStringExtra("group_value");
        // Same chain as the picker's GroupThread: groupField's foreign cloud names the group
        // table.
        FieldEntity gField = this.table.getFieldByName(this.groupField);
        this.group_cloud = gField.getForeignerCloud();
        this.gTable = AppAction.LoadTable(this, this.group_cloud);
        this.txt_title.setText(this.table.getTableName());
        setItemAdapter();
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                PageGroupReviewActivity.this.prgWaiting.setVisibility(View.INVISIBLE);
                if (msg.what == 1) {
                    PageGroupReviewActivity.this.HandleSubmit();
                }
            }
        };
        CloudJsonArray array = new CloudJsonArray();
        // Rows are read back from the cache by group_cloud and key; picks with no cached row are
        // skipped, so the list can hold fewer rows than the map.
        for (Entry<Integer, Integer> entity : this.app.getGroupSelectMap().entrySet()) {
            CloudJsonObject cacheJson = CacheUtil.getCacheRecord(this, this.group_cloud, entity.getKey());
            if (cacheJson != null) {
                array.put(cacheJson);
            }
        }
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this.backOnClick);
        // The cached JSON is bound into itemList through the group table's metadata, before the
        // adapter is asked to draw.
        CloudUtil.BindPage(this.gTable, array, this.itemList);
        this.prgWaiting.setVisibility(View.INVISIBLE);
    }

    /**
     * Because SubmitThread breaks on the first failure, the last response has id 200 only if every
     * entry was accepted.
     */
    public void HandleSubmit() {
        if (this.submit_result.getInt("id") == 200) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The server's "remark" text explains the failure; already-submitted picks are gone from
        // the map by now.
        Toast.makeText(this, this.submit_result.getString("remark"), Toast.LENGTH_SHORT).show();
        this.btnSubmit.setVisibility(View.VISIBLE);
    }

    private void setItemAdapter() {
        // Shares the application's select map, the one SubmitThread iterates.
        this.itemAdapter = new GroupItemAdapter(this, this.table, this.itemList, this.app.getGroupSelectMap());
        this.groupItemView.setAdapter(this.itemAdapter);
        this.groupItemView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    public void appNotify() {
    }
}
