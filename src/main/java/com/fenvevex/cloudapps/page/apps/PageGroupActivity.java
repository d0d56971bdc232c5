/*
 * Shows two lists: groups loaded from the cloud, and the rows of whichever group the user taps, so
 * rows can be picked for review. onCreate reads six intent extras, attaches both adapters and
 * starts GroupThread, which resolves table metadata off the main thread and posts the groups back.
 * Tapping a group stores it as activeGroup and starts ItemThread, which fetches and caches that
 * group's rows and posts them back. The handler is the only place the two backing lists change.
 * Picks live in the application-wide group select map, which PageGroupReviewActivity reads; a
 * RESULT_OK from that screen closes this one too.
 */
package com.fenvevex.cloudapps.page.apps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.view.widget.cell.GroupItemAdapter;
import com.fenvevex.cloudapps.view.widget.cell.GroupNameAdapter;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.ArrayList;
import java.util.List;

public class PageGroupActivity extends BaseActivity {
    /**
     * Group row most recently tapped; it must be set before ItemThread starts, because ItemThread
     * reads its id for the query and cache keys.
     */
    private CommonEntity activeGroup;
    private MyApplication app;
    private Button btnReview;
    private String cloud;
    /**
     * Metadata of the table reached through groupField's foreign cloud; assigned by GroupThread
     * and used by ItemThread to bind and cache rows.
     */
    private TableEntity gTable;
    private GroupNameAdapter groupAdapter;
    /**
     * Same list instance held by groupAdapter, so it is only appended to in place, never
     * reassigned.
     */
    private List<CommonEntity> groupList = new ArrayList();
    private String groupName;
    private String groupValue;
    private String group_cloud;
    private String groupField;
    private GroupItemAdapter itemAdapter;
    /**
     * Same list instance held by itemAdapter; each load clears and refills it in place so the
     * adapter keeps seeing it.
     */
    private List<CommonEntity> itemList = new ArrayList();
    private ListView mItemView;
    private ListView mListview;
    private RelativeLayout mWaiting;
    private String pcloud;
    private String pid;
    private TableEntity table;
    TextView txt_title;
    /**
     * Built with no Looper argument while the activity is constructed, so messages run on the main
     * thread. Codes: 1 means groups loaded, 2 means items loaded, 3 means items loaded but the
     * server total was zero.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PageGroupActivity.this.txt_title.setText(PageGroupActivity.this.table.getTableName());
                PageGroupActivity.this.groupList.addAll((List<CommonEntity>) msg.obj);
                PageGroupActivity.this.HandleGroup();
            } else if (msg.what == 2) {
                // Undoes the waiting state set when a group was tapped, so another group can be
                // chosen.
                PageGroupActivity.this.mWaiting.setVisibility(View.GONE);
                PageGroupActivity.this.mListview.setEnabled(true);
                // Clearing first keeps the previous group's rows from mixing with the new ones.
                PageGroupActivity.this.itemList.clear();
                PageGroupActivity.this.itemList.addAll((List<CommonEntity>) msg.obj);
                PageGroupActivity.this.HandleItem();
            } else if (msg.what == 3) {
                // Same as case 2 plus a short toast; msg.obj is still the (possibly empty) loaded
                // list.
                PageGroupActivity.this.mWaiting.setVisibility(View.GONE);
                PageGroupActivity.this.mListview.setEnabled(true);
                Toast.makeText(PageGroupActivity.this, "暂无相关产品", Toast.LENGTH_SHORT).show();
                PageGroupActivity.this.itemList.clear();
                PageGroupActivity.this.itemList.addAll((List<CommonEntity>) msg.obj);
                PageGroupActivity.this.HandleItem();
            }
        }
    };
    /**
     * Picks survive in the shared map after this screen closes, so leaving with picks asks first.
     * Confirming empties the map; the negative button has no listener and only dismisses the
     * dialog.
     */
    OnClickListener backOnClick = new OnClickListener() {
        public void onClick(View v) {
            if (PageGroupActivity.this.app.getGroupSelectMap().size() > 0) {
                new AlertDialog.Builder(PageGroupActivity.this).setTitle(LocaleUtil.TransWord(PageGroupActivity.this, "SYSTEM_NOTICE", "系统提醒")).setMessage(LocaleUtil.TransWord(PageGroupActivity.this, "DATAS_TO_SUBMIT", "您有未提交的数据")).setPositiveButton(LocaleUtil.TransWord(PageGroupActivity.this, "SIGN_OUT", "直接退出"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PageGroupActivity.this.app.getGroupSelectMap().clear();
                        PageGroupActivity.this.finish();
                    }
                }).setNegativeButton(LocaleUtil.TransWord(PageGroupActivity.this, "CANCEL", "取消"), null).create().show();
                // Without this return the activity would finish while the dialog is still showing.
                return;
            }
            PageGroupActivity.this.finish();
        }
    };
    /**
     * Needs at least one pick. It forwards the same six extras this screen received and uses
     * request code 1, which onActivityResult checks for RESULT_OK.
     */
    OnClickListener reviewOnClick = new OnClickListener() {
        public void onClick(View arg0) {
            if (PageGroupActivity.this.app.getGroupSelectMap().size() == 0) {
                Toast.makeText(PageGroupActivity.this, LocaleUtil.TransWord(PageGroupActivity.this, "SELECT_ONE", "至少选择一个") + PageGroupActivity.this.table.getTableName(), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(PageGroupActivity.this, PageGroupReviewActivity.class);
            intent.putExtra("cloud", PageGroupActivity.this.cloud);
            intent.putExtra("pid", PageGroupActivity.this.pid);
            intent.putExtra("pcloud", PageGroupActivity.this.pcloud);
            intent.putExtra("group_field", groupField);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_value", groupValue);
            PageGroupActivity.this.startActivityForResult(intent, 1);
        }
    };
    /**
     * Adapter position of the group row currently shown in blue; -1 means none yet.
     */
    int pre_position = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_group);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        this.app = (MyApplication) getApplicationContext();
        this.mWaiting = (RelativeLayout) findViewById(R.id.prg_waiting);
        this.mWaiting.setVisibility(View.GONE);
        this.mListview = (ListView) findViewById(R.id.group_list);
        this.mItemView = (ListView) findViewById(R.id.item_list);
        this.txt_title = (TextView) findViewById(R.id.topbar_title);
        this.btnReview = (Button) findViewById(R.id.btn_review);
        this.btnReview.setOnClickListener(this.reviewOnClick);
        this.cloud = getIntent().getStringExtra("cloud");
        this.pid = getIntent().getStringExtra("pid");
        this.pcloud = getIntent().getStringExtra("pcloud");
        this.groupField = getIntent().getStringExtra("group_field");
        this.groupName = getIntent().getStringExtra("group_name");
        this.groupValue = getIntent().getStringExtra("group_value");
        // Both adapters exist before GroupThread starts, so message 1's notifyDataSetChanged
        // always finds groupAdapter set.
        setGroupAdapter();
        setItemAdapter();
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this.backOnClick);
        new GroupThread().start();
    }

    /**
     * Resolves the chain: the table, then the group field's foreign table (gTable), then that
     * table's groupName field's foreign cloud. It then lists the reviewed rows of that cloud as
     * groups. It runs on a worker thread and hands the groups to the main thread, which adds them
     * to groupList.
     */
    public class GroupThread extends Thread {
        public void run() {
            PageGroupActivity.this.table = AppAction.LoadTable(PageGroupActivity.this, PageGroupActivity.this.cloud);
            // groupField names a field of the outer table whose foreign cloud is the group table.
            // That table's groupName field in turn points at the cloud whose rows become the
            // groups.
            FieldEntity gField = PageGroupActivity.this.table.getFieldByName(PageGroupActivity.this.groupField);
            PageGroupActivity.this.group_cloud = gField.getForeignerCloud();
            PageGroupActivity.this.gTable = AppAction.LoadTable(PageGroupActivity.this, PageGroupActivity.this.group_cloud);
            FieldEntity groupEntity = PageGroupActivity.this.gTable.getFieldByName(PageGroupActivity.this.groupName);
            String postData = "op=List&_right=auto&review_state=1&cloud=" + groupEntity.getForeignerCloud();
            CloudJsonObject Items = CloudUtil.getJSONObject(PageGroupActivity.this, postData);
            // Rows are bound with the outer table's metadata, not gTable's, and appended to
            // groupList on the main thread.
            List<CommonEntity> loaded = new ArrayList();
            // Only the "rows" array of the response is bound; the result list is built locally so
            // groupList is touched only on the main thread.
            CloudUtil.BindPage(PageGroupActivity.this.table, Items.getJSONArray("rows"), loaded);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = loaded;
            PageGroupActivity.this.handler.sendMessage(msg);
        }
    }

    /**
     * Only refreshes the view; the caller must already have changed groupList.
     */
    public void HandleGroup() {
        this.groupAdapter.notifyDataSetChanged();
    }

    public void HandleItem() {
        this.itemAdapter.notifyDataSetChanged();
    }

    private void setGroupAdapter() {
        this.groupAdapter = new GroupNameAdapter(this, this.gTable, this.groupList);
        this.mListview.setAdapter(this.groupAdapter);
        this.mListview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // groupList.get(position) assumes the list positions match the adapter rows, which
                // holds because the adapter wraps this same list.
                PageGroupActivity.this.activeGroup = PageGroupActivity.this.groupList.get(position);
                PageGroupActivity.this.mWaiting.setVisibility(View.VISIBLE);
                // Disabling the list stops a second tap from starting a parallel ItemThread; the
                // handler enables it again on message 2 or 3.
                PageGroupActivity.this.mListview.setEnabled(false);
                // Resets the old highlight. For example, previous position 12 with first visible
                // position 10 maps to child 2; a null child means the row has scrolled off.
                if (PageGroupActivity.this.pre_position != -1) {
                    // child views are indexed from the first visible row, and scrolled-off rows have none
                    View preView = PageGroupActivity.this.mListview.getChildAt(PageGroupActivity.this.pre_position - PageGroupActivity.this.mListview.getFirstVisiblePosition());
                    if (preView != null) {
                        ((TextView) preView.findViewById(R.id.lab_title)).setTextColor(Color.BLACK);
                    }
                }
                ((TextView) view.findViewById(R.id.lab_title)).setTextColor(Color.BLUE);
                // Stored so the next tap can turn this row back to black.
                PageGroupActivity.this.pre_position = position;
                new ItemThread().start();
            }
        });
    }

    /**
     * Fetches the rows of group_cloud whose groupName column equals the active group's id, caches
     * each row, caches the whole response under a "group_" key, then posts message 2 or 3.
     */
    public class ItemThread extends Thread {
        public void run() {
            // Items are gathered in a local list and handed to the main thread, which swaps them into itemList.
            List<CommonEntity> loaded = new ArrayList();
            CacheUtil.getCacheRecord(PageGroupActivity.this, "group_" + PageGroupActivity.this.gTable.getKeyName(), PageGroupActivity.this.activeGroup.getId());
            // For example, with groupName g and group id 7 the query ends with "&g=7".
            String postData = "op=List&_right=auto&review_state=1&cloud=" + PageGroupActivity.this.group_cloud + "&" + PageGroupActivity.this.groupName + "=" + PageGroupActivity.this.activeGroup.getId();
            CloudJsonObject Items = CloudUtil.getJSONObject(PageGroupActivity.this, postData);
            CloudUtil.BindPage(PageGroupActivity.this.gTable, Items.getJSONArray("rows"), loaded);
            for (CommonEntity item : loaded) {
                // Each row is cached under gTable's key name with flag 0.
                CacheUtil.setCacheRecord(PageGroupActivity.this, PageGroupActivity.this.gTable.getKeyName(), item.getJsonObject(), 0);
            }
            // Stamps the group id onto the response before it is cached under the "group_" key,
            // the same key and id used for the lookup at the top of run.
            Items.put("id", PageGroupActivity.this.activeGroup.getId());
            CacheUtil.setCacheRecord(PageGroupActivity.this, "group_" + PageGroupActivity.this.gTable.getKeyName(), Items, 0);
            Message msg = new Message();
            msg.obj = loaded;
            // total is compared as a string: only exactly "0" gives code 3, and any other value
            // counts as non-empty.
            if (Items.getString("total").equals("0")) {
                msg.what = 3;
            } else {
                msg.what = 2;
            }
            PageGroupActivity.this.handler.sendMessage(msg);
        }
    }

    private void setItemAdapter() {
        // The adapter gets the application's select map, the same map that the review and back
        // buttons check.
        this.itemAdapter = new GroupItemAdapter(this, this.gTable, this.itemList, this.app.getGroupSelectMap());
        this.mItemView.setAdapter(this.itemAdapter);
        this.mItemView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * RESULT_OK comes back after a successful submit and closes this picker too; any other result
     * leaves it open with the current picks.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public void appNotify() {
    }
}
