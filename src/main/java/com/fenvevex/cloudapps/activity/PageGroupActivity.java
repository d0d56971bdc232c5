/*
 * A two-pane picker: the left list holds batches (groups), and the right list holds the items of
 * the clicked batch. The intent extras name the main table and its group field. That field's
 * foreign table becomes gTable, whose groupName field in turn points to the table the batches come
 * from. GroupThread loads the batches once, and each batch click starts an ItemThread that loads
 * and caches that batch's items. Both threads hand their lists to the handler. Selections live in
 * the application's group select map, shared with GroupItemAdapter; the review button passes the
 * same extras on to PageGroupReviewActivity, and a RESULT_OK return closes this screen.
 */
package com.fenvevex.cloudapps.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CacheUtil;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.view.PageGroupReviewActivity;
import com.fenvevex.cloudapps.view.adapter.GroupItemAdapter;
import com.fenvevex.cloudapps.view.adapter.GroupNameAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组选择页主Activity
 */
public class PageGroupActivity extends BaseActivity {
	private GroupNameAdapter groupAdapter;// 分组适配器
	private GroupItemAdapter itemAdapter;// 分组项适配器
	private ListView mListview;// 数据表列表
	private ListView mItemView;// 数据表列表
	private MyApplication app;// Application
	private List<CommonEntity> groupList = new ArrayList<CommonEntity>();// 分组列表
	private List<CommonEntity> itemList = new ArrayList<CommonEntity>();// 分组项列表
	private Button btnReview; // 提交按钮
	private CommonEntity activeGroup;// 当前批次
	private TableEntity table; // 数据表对象
	private TableEntity gTable; // 数据表对象
	private String cloud; // 数据表编码
	private String pcloud; // 父数据表编码
	private Handler handler; // 消息事件处理
	private String groupName; // 批次数据表编码
	private String group_cloud;// 分组字段数据表
	private String groupField; // 分组字段
	private String groupValue; // 分组值
	private Integer pid; // 父记录ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_group);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		app = (MyApplication) getApplicationContext();
		mListview = (ListView) findViewById(R.id.group_list);
		mItemView = (ListView) findViewById(R.id.item_list);
		txt_title = (TextView) findViewById(R.id.topbar_title);
		btnReview = (Button) findViewById(R.id.btn_review);
		btnReview.setOnClickListener(reviewOnClick);

		cloud = getIntent().getStringExtra("cloud");
		// Tables are loaded on the main thread before any view is bound, because gField, gTable
		// and the title all depend on them.
		table = CloudUtil.LoadTable(PageGroupActivity.this, cloud);
		pid = getIntent().getIntExtra("pid", 0);
		pcloud = getIntent().getStringExtra("pcloud");
		groupField = getIntent().getStringExtra("group_field");
		groupName = getIntent().getStringExtra("group_name");
		groupValue = getIntent().getStringExtra("group_value");

		// group_field must name a field of the main table that has a foreign table; its cloud code
		// is used to load gTable and to query items.
		FieldEntity gField = table.getFieldByName(groupField);
		group_cloud = gField.getForeignerCloud();
		gTable = CloudUtil.LoadTable(PageGroupActivity.this, group_cloud);
		txt_title.setText(table.getTableName());
		// Both adapters exist before the handler and threads start, so HandleGroup and HandleItem
		// always have an adapter to notify.
		setGroupAdapter();
		setItemAdapter();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The threads hand their rows over here, so the lists change only on the main thread.
				if (msg.what == 1) {
					// Batches are appended without clearing, which suits the single GroupThread
					// started in onCreate.
					groupList.addAll((List<CommonEntity>) msg.obj);
					HandleGroup();
				} else if (msg.what == 2) {
					itemList.clear();
					itemList.addAll((List<CommonEntity>) msg.obj);
					HandleItem();
				} else if (msg.what == 3) {
					// what 3 means the server reported a total of "0"; the toast says there are no
					// products, and the right list is still replaced with the empty result.
					Toast.makeText(PageGroupActivity.this, "暂无相关产品", Toast.LENGTH_SHORT).show();
					itemList.clear();
					itemList.addAll((List<CommonEntity>) msg.obj);
					HandleItem();
				}
			}

		};
		Button btnBack = (Button) findViewById(R.id.btn_back);
		// 返回
		btnBack.setOnClickListener(backOnClick);
		// Started only after the handler is assigned, because the thread posts to it.
		new GroupThread().start();

	}

	public void HandleGroup() {
		groupAdapter.notifyDataSetChanged();
	}

	public void HandleItem() {
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载批次数据表列表
	 */
	public class GroupThread extends Thread {

		@Override
		public void run() {

			FieldEntity nameField = gTable.getFieldByName(groupName);
			// Only records with review_state=1 are listed, taken from the table that gTable's
			// groupName field points to.
			String url = "op=List&_right=auto&review_state=1&cloud=" + nameField.getForeignerCloud();

			CloudJsonObject groups = CloudUtil.getJSONObject(PageGroupActivity.this, url);
			List<CommonEntity> loaded = new ArrayList<CommonEntity>();
			CloudUtil.BindPage(table, groups.getJSONArray("rows"), loaded);

			Message msg = new Message();
			msg.obj = loaded;

			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 加载批次产品数据表列表
	 */
	public class ItemThread extends Thread {

		@Override
		public void run() {
			List<CommonEntity> loaded = new ArrayList<CommonEntity>();
			CacheUtil.getCacheRecord(PageGroupActivity.this, "group_" + gTable.getKeyName(), activeGroup.getId());

			// For group_cloud "T", groupName "batch" and batch id 7, the query ends
			// "&cloud=T&batch=7", so only that batch's items come back.
			String url = "op=List&_right=auto&review_state=1&cloud=" + group_cloud + "&" + groupName + "=" + activeGroup.getId();
			CloudJsonObject items = CloudUtil.getJSONObject(PageGroupActivity.this, url);
			CloudUtil.BindPage(gTable, items.getJSONArray("rows"), loaded);
			// Each item is cached under gTable's key, and the whole response is cached under
			// "group_" plus that key, tagged with the batch id.
			for (CommonEntity item : loaded) {
				CacheUtil.setCacheRecord(PageGroupActivity.this, gTable.getKeyName(), item.getJsonObject(), 0);
			}
			// 分组记录的批次ID
			items.put("id", activeGroup.getId());
			CacheUtil.setCacheRecord(PageGroupActivity.this, "group_" + gTable.getKeyName(), items, 0);
			Message msg = new Message();
			msg.obj = loaded;
			// total is compared as the string "0", so any other value, including a missing one,
			// counts as having items.
			if (items.getString("total").equals("0"))
				msg.what = 3;
			else
				msg.what = 2;

			handler.sendMessage(msg);

		}
	}

	TextView txt_title;

	private void setGroupAdapter() {
		groupAdapter = new GroupNameAdapter(PageGroupActivity.this, gTable, groupList);
		mListview.setAdapter(groupAdapter);
		mListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				activeGroup = groupList.get(position);
				// getChildAt takes an index among visible rows: with pre_position 10 and first
				// visible row 8, the old row is child 2.
				if (pre_position != -1) {
					// 上次选中项可能已滚出屏幕
					View preView = mListview.getChildAt(pre_position - mListview.getFirstVisiblePosition());
					if (preView != null)
						((TextView) preView.findViewById(R.id.lab_title)).setTextColor(Color.BLACK);
				}
				((TextView) view.findViewById(R.id.lab_title)).setTextColor(Color.BLUE);
				pre_position = position;
				// Each click starts its own thread, whose items replace itemList when it ends;
				// activeGroup may change during the run.
				new ItemThread().start();
			}
		});
	}

	/**
	 * -1 means no batch has been highlighted yet.
	 */
	int pre_position = -1;

	private void setItemAdapter() {
		// The item adapter gets the application's group select map, so selections made in the
		// right list survive switching batches and are what back and review check.
		itemAdapter = new GroupItemAdapter(PageGroupActivity.this, gTable, itemList, app.getGroupSelectMap());
		mItemView.setAdapter(itemAdapter);
		mItemView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 返回，如无已选数据，关闭页面。否则提示用户。
	 */
	View.OnClickListener backOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			// With selections pending, leaving asks first; choosing to exit clears the shared map,
			// so the next entry starts empty.
			if (app.getGroupSelectMap().size() > 0) {
				Dialog dialog = new AlertDialog.Builder(PageGroupActivity.this).setTitle(LocaleUtil.TransWord(PageGroupActivity.this, "SYSTEM_NOTICE", "系统提醒"))
						.setMessage(LocaleUtil.TransWord(PageGroupActivity.this, "DATAS_TO_SUBMIT", "您有未提交的数据"))
						.setPositiveButton(LocaleUtil.TransWord(PageGroupActivity.this, "SIGN_OUT", "直接退出"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								app.getGroupSelectMap().clear();
								finish();
							}
						}).setNegativeButton(LocaleUtil.TransWord(PageGroupActivity.this, "CANCEL", "取消"), null).create();
				dialog.show();

			} else
				finish();

		}
	};

	View.OnClickListener reviewOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Review needs at least one selected item; the toast names the table.
			if (app.getGroupSelectMap().size() == 0) {
				Toast.makeText(PageGroupActivity.this, LocaleUtil.TransWord(PageGroupActivity.this, "SELECT_ONE", "至少选择一个") + table.getTableName(), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(PageGroupActivity.this, PageGroupReviewActivity.class);
			intent.putExtra("cloud", cloud);
			intent.putExtra("pid", pid);
			intent.putExtra("pcloud", pcloud);
			intent.putExtra("group_field", groupField);
			intent.putExtra("group_name", groupName);
			intent.putExtra("group_value", groupValue);
			// Request code 1; onActivityResult closes this screen on RESULT_OK whatever the
			// request code.
			startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

}
