/*
 * Hosts the app's bottom tab bar, where five tabs each open an activity inside a TabHost, with
 * icon and label highlighting, numeric badges and a sliding cursor image. onCreate reads two flags
 * from the "userpwd" preferences and builds the tabs through InitTabs and setIndicator. On a later
 * main-loop pass it collects each tab's icon, label and badge views and asks the server for badge
 * counts. Badge values are kept in MyApplication, which also receives this activity, and
 * ShowWorkspace reads them back from there. onResume switches tab when the activity is opened from
 * a notification whose "id" extra matches a NoticeUtil constant.
 */
package com.fenvevex.cloudapps.page.home;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.im.MessageActivity;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.page.apps.PageApprovalActivity;
import com.fenvevex.cloudapps.page.apps.ReportActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ExitApplication;
import com.fenvevex.cloudapps.util.NoticeUtil;
import com.fenvevex.cloudapps.view.ui.AnimationTabHost;

public class MainActivity extends TabActivity {
	/**
	 * Tab indices used by setTabBadge to index badges; they match the order InitTabs adds tabs
	 * (home 0, message 1, to-do 3).
	 */
	public static Integer TAB_HOME = 0;
	public static Integer TAB_CHAT = 1;
	public static Integer TAB_TASK = 3;

	/**
	 * onTabChanged and onResume grey out this tab before highlighting the new one, so it must
	 * always hold the highlighted index.
	 */
	private int currIndex = 0;// 当前页卡编号
	private TextView label;
	private ImageView cursor;// 动画图片
	/**
	 * The cursor moves offset*2 pixels per tab index in onPageSelected.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * labels, badges and icons are filled by initBottomMenu with one entry per TabWidget child,
	 * indexed by tab number, and are null until then.
	 */
	private TextView[] labels;
	private TextView[] badges;
	private ImageView[] icons;
	private AnimationTabHost mTabHost;
	private TabWidget mTabWidget;
	private MyApplication app;
	Boolean email_enable;
	Boolean show_contact;
	private SharedPreferences userpwd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		ExitApplication.addActivity(MainActivity.this);
		userpwd = getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		email_enable = userpwd.getBoolean("email_enable", false);
		show_contact = userpwd.getBoolean("show_contact", false);
		InitImageView();
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);

		// Posted rather than called directly so it runs after onCreate returns, when InitTabs has
		// added the tab views; before that mTabWidget has no children to collect.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initBottomMenu();
				UpdateBadge();
			}
		}, 0);
		InitTabs();

		app = (MyApplication) getApplicationContext();
		app.setMainView(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that onResume, which runs after onNewIntent, reads the extras
		// of the latest launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.getIntent() != null
				&& this.getIntent().getExtras() != null) {
			noticeId = getIntent().getExtras().getInt("id", -1);
			// Clearing the intent stops a later resume, such as returning from another screen,
			// from switching tab again.
			this.setIntent(null);
		}
		// onResume can run before the posted runnable from onCreate, so the arrays may still be
		// null here.
		if (icons == null || labels == null) {
			initBottomMenu();
		}

		// Each branch selects the target tab, moves icon and label highlighting from currIndex to
		// it, then lets onPageSelected update currIndex; e.g. a message notice while on tab 2
		// greys tab 2, highlights tab 1 and sets currIndex to 1.
		if (noticeId == NoticeUtil.NOTICE_MESSAGE) {
			mTabHost.setCurrentTab(1);
			icons[currIndex].setImageResource(getImageId(currIndex, false));
			icons[1].setImageResource(getImageId(1, true));
			labels[currIndex].setTextColor(getResources().getColor(R.color.gray));
			labels[1].setTextColor(getResources().getColor(R.color.textBlue));
			onPageSelected(1);
		}
		else if (noticeId == NoticeUtil.NOTICE_BULLTIN) {
			mTabHost.setCurrentTab(0);
			icons[currIndex].setImageResource(getImageId(currIndex, false));
			icons[0].setImageResource(getImageId(0, true));
			labels[currIndex].setTextColor(getResources().getColor(R.color.gray));
			labels[0].setTextColor(getResources().getColor(R.color.textBlue));
			onPageSelected(0);
		}
		else if (noticeId == NoticeUtil.NOTICE_WAITING_TASK) {
			mTabHost.setCurrentTab(3);
			icons[currIndex].setImageResource(getImageId(currIndex, false));
			icons[3].setImageResource(getImageId(3, true));
			labels[currIndex].setTextColor(getResources().getColor(R.color.gray));
			labels[3].setTextColor(getResources().getColor(R.color.textBlue));
			onPageSelected(3);
		}
		// Reset so a resume without notification extras leaves the tab alone.
		noticeId = -1;
	}

	private void UpdateBadge() {
		AppAction.Badge(this, new HttpRequest.OnHttpResponse() {
			@Override
			public void httpResponse(CloudJsonObject jsonResponse) {
				// Only a 200 id updates the counts; a missing "home" or "task" key yields null,
				// which setTabBadge shows as a hidden badge.
				if (jsonResponse.getInt("id") == 200) {
					Integer homeBadge = jsonResponse.getJSONObject("params").getInteger("home", null);
					app.setBadgeHome(homeBadge);
					Integer taskBadge = jsonResponse.getJSONObject("params").getInteger("task", null);
					app.setBadgeTask(taskBadge);
					ShowWorkspace();
				}
			}
		});
	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Matrix matrix = new Matrix();
		// Places the cursor image at its starting x offset.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initBottomMenu() {
		// setIndicator adds one child per tab, so this is five after InitTabs.
		int viewCount = mTabWidget.getChildCount();
		icons = new ImageView[viewCount];
		labels = new TextView[viewCount];
		badges = new TextView[viewCount];
		for (int i = 0; i < icons.length; i++) {
			View v = mTabWidget.getChildAt(i);
			icons[i] = (ImageView) v.findViewById(R.id.main_activity_tab_image);
			labels[i] = (TextView) v.findViewById(R.id.main_activity_tab_text);
			badges[i] = (TextView) v.findViewById(R.id.main_activity_tab_badge);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 响应bottom图标点击
				int tabID = Integer.valueOf(tabId).intValue();
				// The old tab must be reset before onPageSelected overwrites currIndex.
				icons[currIndex].setImageResource(getImageId(currIndex, false));
				icons[tabID].setImageResource(getImageId(tabID, true));
				labels[currIndex].setTextColor(getResources().getColor(R.color.gray));
				labels[tabID].setTextColor(getResources().getColor(R.color.textBlue));
				onPageSelected(tabID);
			}
		});
	}

	/**
	 * 图标id
	 */
	private int getImageId(int i, boolean select) {
		// Maps a tab index and selected state to its drawable; an index outside 0 to 4 leaves -1.
		int id = -1;
		switch (i) {
			case 0:
				if (select)
					id = R.drawable.home_select; // 主页 （select）
				else
					id = R.drawable.home_unselect; // 主页 （unselect）

				break;
			case 1:
				if (select)
					id = R.drawable.main_chat_select; // 消息(select)
				else
					id = R.drawable.main_chat_unselect; // 消息(unselect)
				break;
			case 2:
				if (select)
					id = R.drawable.main_apps_select; // 应用(select)
				else
					id = R.drawable.main_apps_unselect; // 应用(unselect)
				break;
			case 3:
				if (select)
					id = R.drawable.main_task_select; // 待办(select)
				else
					id = R.drawable.main_task_unselect; // 待办(unselect)
				break;
			case 4:
				if (select)
					id = R.drawable.main_sign_select; // 签到(select)
				else
					id = R.drawable.main_sign_unselect; // 签到(unselect)
				break;
		}
		return id;
	}

	/**
	 * 当前页卡编号
	 */
	public void onPageSelected(int arg0) {
		// Slides from the old tab's position to the new one; with an offset of 40, moving from tab
		// 0 to tab 3 animates x from 0 to 240 pixels.
		Animation animation = new TranslateAnimation(currIndex * offset * 2, arg0 * offset * 2, 0, 0);
		currIndex = arg0;

		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	public void ShowWorkspace() { // 显示badges
		// The chat count is not set in this class; UpdateBadge stores only the home and task
		// counts.
		setTabBadge(TAB_CHAT, app.getBadgeChat());
		setTabBadge(TAB_TASK, app.getBadgeTask());
		setTabBadge(TAB_HOME, app.getBadgeHome());
	}

	public void setTabBadge(final Integer id, final Integer value) {
		// Posting to the UI thread lets callers on any thread update badges.
		runOnUiThread(new Runnable() {
			public void run() {
				// Null, zero and negative values hide the badge, while 7 shows "7"; INVISIBLE
				// keeps the badge's layout space.
				if (value != null && value > 0) {
					badges[id].setVisibility(View.VISIBLE);
					badges[id].setText(String.valueOf(value));
				}
				else {
					badges[id].setVisibility(View.INVISIBLE);
				}
				// Asks the tab bar to re-measure after the badge text or visibility changed.
				mTabWidget.requestLayout();
			}
		});
	}

	private int noticeId = -1;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A message with what equal to 1 refreshes the badges from the application's counts;
			// any other value is ignored.
			if (msg.what == 1) {
				ShowWorkspace();
			}
		}
	};

	private void InitTabs() {
		Intent it0 = null;
		Intent it1 = null;
		Intent it2 = null;
		Intent it3 = null;
		Intent it4 = null;
		// Incremented once per tab, so the tags run 0 to 4 in the order below, matching getImageId
		// and the TAB_ constants.
		int tabIndex = 0;

		it0 = new Intent(this, HomeActivity.class);
		setIndicator("首页", tabIndex++, it0, true);

		it1 = new Intent(this, MessageActivity.class);
		setIndicator("消息", tabIndex++, it1, false);

		it2 = new Intent(this, ApplyActivity.class);
		setIndicator("应用", tabIndex++, it2, false);

		it3 = new Intent(this, PageApprovalActivity.class);
		setIndicator("待办", tabIndex++, it3, false);

		it4 = new Intent(this, ReportActivity.class);
		it4.putExtra("showBar", false);
		setIndicator("报表", tabIndex++, it4, false);

		mTabHost.setOpenAnimation(true);
	}

	public void setIndicator(String tabtitle, int tabId, Intent tabintent, boolean tabIsselect) {
		int image_id = getImageId(tabId, tabIsselect);
		// A fresh indicator view per tab; the label field is overwritten on each call and ends up
		// holding the last tab's label.
		View localView = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_widget_view, null);
		ImageView imageview = (ImageView) localView.findViewById(R.id.main_activity_tab_image);
		imageview.setImageResource(image_id);
		label = (TextView) localView.findViewById(R.id.main_activity_tab_text);
		label.setText(tabtitle);
		if (tabIsselect)
		{
			label.setTextColor(getResources().getColor(R.color.textBlue));
		}
		else {
			label.setTextColor(getResources().getColor(R.color.gray));
		}
		String str = String.valueOf(tabId); // Should be String for TabSpec
		// The tag string str is what onTabChanged parses back into an index.
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(str).setIndicator(localView).setContent(tabintent);
		mTabHost.addTab(localTabSpec);
	}

	public void setCurrentTab(int index) {
		// An index beyond the added tabs is ignored instead of being passed to the TabHost.
		if (mTabHost.getTabCount() > index) {
			mTabHost.setCurrentTab(index);
		}
	}

}
