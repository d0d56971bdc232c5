/*
 * Shows the user's pending approvals as counts per table in an ExpandableListView, three items to
 * a group. TableThread fetches the counts with CloudUtil.LoadApprovalCount and stores the "rows"
 * array in jitems. It posts what == 1 only when jitems is set, and the handler then runs
 * ShowApprovalCount on the main thread. ShowApprovalCount rebuilds the group and child lists in
 * place, sums the counts into the task badge, and pushes that badge to the application. A load
 * starts in onCreate and again on every onResume, so a fresh start, which runs both, issues two
 * loads.
 */
package com.fenvevex.cloudapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.adapter.ApprovalAdapter;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonArray;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageApprovalActivity extends BaseActivity {
	private ApprovalAdapter adapter;
	private ExpandableListView mListview;
	private Map<String, String> entity = new HashMap<String, String>();
	private MyApplication app;

	private TextView mNoTask;// 无待办提示
	private ProgressBar mWaiting;// 等待动画

	private CloudJsonArray jitems;// 待办数组
	private TableEntity table; // 数据表对象
	private Handler handler = null;
	private List<String> groupArray = new ArrayList<String>(); // 工作分组
	private List<List<CommonEntity>> childArray = new ArrayList<List<CommonEntity>>(); // 工作列表
	/**
	 * Sum of every row's "count" from the last load; it is also written to the application's task
	 * badge.
	 */
	private Integer badge = 0; // 任务数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_page_approval);
		app = (MyApplication) getApplicationContext();
		app.setApprovalView(this);
		mListview = (ExpandableListView) findViewById(R.id.taskList);
		mListview.setGroupIndicator(null);
		mWaiting = (ProgressBar) findViewById(R.id.prg_waiting);
		mNoTask = (TextView) findViewById(R.id.lab_notask);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message with what 0 means no rows were ever loaded and is ignored, which
				// leaves the waiting spinner showing.
				if (msg.what == 1) {
					ShowApprovalCount();
				}
			}

		};

		setAdapter();
		new TableThread().start();
		InitLocale();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新待办数
		new TableThread().start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == 4) {
			app.mainView.moveTaskToBack(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void setAdapter() {
		// The adapter holds the same list objects that ShowApprovalCount clears and refills, so
		// notifyDataSetChanged is enough to redraw.
		adapter = new ApprovalAdapter(PageApprovalActivity.this, groupArray, childArray);
		mListview.setAdapter(adapter);
		mListview.setDividerHeight(0);
		mListview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPositon, int childPosition, long id) {
				String cloud = childArray.get(groupPositon).get(childPosition).getJsonObject().getString("key_name");
				Intent intent = new Intent(PageApprovalActivity.this, PageListActivity.class);
				intent.putExtra("cloud", cloud);
				// For user id 42 this builds the query "&review_entity=42", so the list screen
				// shows only records waiting on this user.
				String bUrl = "&review_entity=" + CloudUtil.getUserid(PageApprovalActivity.this);
				intent.putExtra("query", bUrl);
				startActivity(intent);
				return false;
			}
		});

	}

	/**
	 * 显示待办数
	 */
	public void ShowApprovalCount() {
		badge = 0;
		mWaiting.setVisibility(View.INVISIBLE);
		childArray.clear();
		groupArray.clear();
		// jitems is non-null here when called from the handler, since what == 1 is sent only after
		// jitems was set.
		if (jitems.length() != 0) {
			mNoTask.setVisibility(View.INVISIBLE);
			List<CommonEntity> group = null;
			for (int k = 0; k < jitems.length(); k++) {
				// A new group starts at every third row. For seven rows, k = 0, 3 and 6 open
				// groups that get 3, 3 and 1 items, each with an empty label.
				if (k % 3 == 0) {
					groupArray.add("");
					group = new ArrayList<CommonEntity>();
					childArray.add(group);
				}
				CloudJsonObject jfeature = jitems.getJSONObject(k);
				CommonEntity item = new CommonEntity();
				item.setNotice("item");
				item.setTitle(jfeature.getString("table_name"));
				item.setSubtitle1(jfeature.getString("count"));
				item.setIcon(jfeature.getString("key_name"));
				item.setJsonObject(jfeature);
				group.add(item);
				// A row with no count adds 0 to the badge.
				Integer count = jfeature.getInteger("count", 0);
				badge += count;
			}
			adapter.notifyDataSetChanged();
			// Groups are expanded after the data change so every group shows its items open.
			for (int i = 0; i < groupArray.size(); i++) {
				mListview.expandGroup(i);
			}
			app.setBadgeTask(badge);
			app.notifyBadge();
		} else {
			mNoTask.setVisibility(View.VISIBLE);
			app.setBadgeTask(0);
			app.notifyBadge();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取待办件数
	 */
	public Integer getBadge() {
		return badge;
	}

	public void InitLocale() {
		LocaleUtil.TransTextView(this, R.id.topbar_title, "TO_DO");
		LocaleUtil.TransTextView(this, R.id.lab_notask, "NO_TO_DO");

	}

	/**
	 * 加载待办数
	 */
	public class TableThread extends Thread {
		@Override
		public void run() {

			CloudJsonObject approval = CloudUtil.LoadApprovalCount(PageApprovalActivity.this);
			// If the load fails, jitems keeps the rows from any earlier load, and those are shown
			// again.
			if (approval != null) {
				jitems = approval.getJSONArray("rows");
			}

			Message msg = new Message();
			if (jitems != null)
				msg.what = 1;
			handler.sendMessage(msg);
		}

	}

}
