/*
 * Hosts a five-tab bottom bar (home, message, apps, to-do, report), with each tab starting its own
 * activity. onCreate adds the tabs, then posts a Runnable that collects each tab's icon, label and
 * badge views and fetches badge counts. Tab changes swap icons and colours and slide a cursor
 * image across the bar. Badge counts are kept in MyApplication and drawn by ShowWorkspace, which
 * also runs when handler receives message 1. The activity registers itself with the application
 * through setMainView.
 */
package com.fenvevex.cloudapps.activity;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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

import com.tool.ExitApplication;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.uitl.NoticeUtil;
import com.fenvevex.cloudapps.view.other.SystemScreenInfo;
import com.fenvevex.cloudapps.view.ui.AnimationTabHost;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	/**
	 * These indexes match the order in InitTabs, the tab tags built in setIndicator and positions
	 * in the badges array.
	 */
	public static Integer TAB_HOME = 0;
	public static Integer TAB_CHAT = 1;
	public static Integer TAB_APPS = 2;
	public static Integer TAB_TASK = 3;
	public static Integer TAB_SIGN = 4;
	private MyApplication app;
	private int offset = 0;
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片
	private int currIndex = 0;// 当前页卡编号

	private TextView label;

	private TextView[] badges, labels;
	private ImageView[] icons;
	private TabWidget mTabWidget;

	public Handler handler;
	private AnimationTabHost mTabHost;
	long exitTime;

	Boolean email_enable, show_contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ExitApplication.addActivity(this);
		SystemScreenInfo.getSystemInfo(this);

		SharedPreferences userpwd = this.getSharedPreferences("userpwd", MODE_PRIVATE);
		email_enable = userpwd.getBoolean("email_enable", false);
		show_contact = userpwd.getBoolean("show_contact", false);

		InitImageView();

		String serviceName = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(serviceName);
		// Opening the main screen clears the pending NOTICE_MESSAGE notification.
		mNotificationManager.cancel(NoticeUtil.NOTICE_MESSAGE);

		mTabWidget = (TabWidget) super.findViewById(android.R.id.tabs);
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);

		// With a zero delay, the Runnable still runs only after onCreate returns. By then InitTabs
		// has filled the tab widget that initBottomMenu walks, and the app field that
		// ShowWorkspace reads is set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initBottomMenu();
				UpdateBadge();
			}
		}, 0);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ShowWorkspace();
				}
			};
		};
		InitTabs();
		app = (MyApplication) getApplicationContext();
		app.setMainView(this);
	}

	private void UpdateBadge() {
		
		MyApplication app = (MyApplication) getApplicationContext();
		CloudJsonObject badge = CloudUtil.Badge(this);
		
		// Counts are stored only on reply id 200. A missing "home" or "task" becomes null, and
		// setTabBadge hides that badge. The chat count is not fetched here and comes from whatever
		// MyApplication already holds.
		if (badge.getInt("id") == 200) {
			Integer home = badge.getJSONObject("params").getInteger("home", null);
			app.setBadgeHome(home);
			Integer task = badge.getJSONObject("params").getInteger("task", null);
			app.setBadgeTask(task);
			ShowWorkspace();
		}
	}


	/*
	 * 初始化|动画
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.main_tab_anim_light).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the first fifth of the screen. For example, a 1080 px screen and a
		// 120 px image give (216 - 120) / 2 = 48.
		offset = (screenW / 5 - bmpW) / 2; // 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix); // 设置动画初始位置
	}

	/**
	 * 底部菜单的初始化
	 */
	private void initBottomMenu() {
		// Arrays are sized by the widget's child count, so position i holds the views of tab i,
		// matching the TAB_ indexes.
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
			public void onTabChanged(String tabId) {
				// Tags are "0" to "4" from setIndicator, so parsing one gives the array index.
				int tabID = Integer.valueOf(tabId);
				icons[currIndex].setImageResource(getImageId(currIndex, false));
				icons[tabID].setImageResource(getImageId(tabID, true));
				labels[currIndex].setTextColor(getResources().getColor(R.color.gray));
				labels[tabID].setTextColor(getResources().getColor(R.color.textBlue));
				// currIndex still holds the old tab while icons and colours are swapped.
				// onPageSelected then updates it, so this order must stay.
				onPageSelected(tabID);
			}
		});
	}

	private int getImageId(int index, boolean isSelect) {
		// Indexes outside 0 to 4 return -1.
		int result = -1;
		switch (index) {
		case 0:
			if (isSelect) {
				result = R.drawable.main_home_select;
			} else {
				result = R.drawable.main_home_unselect;
			}
			break;
		case 1:
			if (isSelect) {
				result = R.drawable.main_chat_select;
			} else {
				result = R.drawable.main_chat_unselect;
			}
			break;
		case 2:
			if (isSelect) {
				result = R.drawable.main_apps_select;
			} else {
				result = R.drawable.main_apps_unselect;
			}
			break;
		case 3:
			if (isSelect) {
				result = R.drawable.main_task_select;
			} else {
				result = R.drawable.main_task_unselect;
			}
			break;
		case 4:
			if (isSelect) {
				result = R.drawable.main_sign_select;
			} else {
				result = R.drawable.main_form_unselect;
			}
			break;
		}
		return result;
	}

	// 当内容页卡切换时
	public void onPageSelected(int position) {
		// One tab's step is 2 * offset + bmpW. With the numbers above, that is 2 * 48 + 120 = 216,
		// one fifth of the screen, so moving from tab 1 to tab 3 slides the cursor from 216 to
		// 648.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
		currIndex = position;
		// The cursor stays where it was moved. The next animation starts from one * currIndex,
		// which matches that spot.
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	/**
	 * 主页小红点
	 */
	public void ShowWorkspace() {

		setTabBadge(TAB_CHAT, app.getBadgeChat());
		setTabBadge(TAB_TASK, app.getBadgeTask());
		setTabBadge(TAB_HOME, app.getBadgeHome());
	}

	public void setTabBadge(Integer id, Integer value) {

		// null, zero or a negative count hides the badge, while for example 5 shows "5". id
		// indexes the badges array, so initBottomMenu must have run first.
		if (value != null && value > 0) {
			badges[id].setVisibility(View.VISIBLE);
			badges[id].setText(String.valueOf(value));
		} else {
			badges[id].setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * 初始化|按钮
	 */
	private void InitTabs() {
		// Tabs are added in the order of the TAB_ indexes.
		int tabIndex = 0;

		Intent it0 = new Intent(this, HomeActivity.class);
		setIndicator("首页", tabIndex, it0, true);
		// setIndicator leaves the new tab's text view in the label field, so each InitLocale call
		// must directly follow its setIndicator.
		InitLocale(label, "HOME");

		tabIndex++;
		Intent it1 = new Intent(this, MessageActivity.class);
		setIndicator("消息", tabIndex, it1, false);
		InitLocale(label, "MESSAGE");

		tabIndex++;
		Intent it2 = new Intent(this, ApplyActivity.class);
		setIndicator("应用", tabIndex, it2, false);
		InitLocale(label, "APPLICATION");

		tabIndex++;
		Intent it3 = new Intent(this, PageApprovalActivity.class);
		setIndicator("待办", tabIndex, it3, false);
		InitLocale(label, "WAITTING");

		tabIndex++;
		Intent it4 = new Intent(this, ReportActivity.class);
		setIndicator("报表", tabIndex, it4, false);
		InitLocale(label, "REPORTTING");
		tabIndex++;

		mTabHost.setOpenAnimation(true);
	}

	/**
	 * Inflates the tab view, sets its icon and colour from the selected flag, and tags the tab
	 * with its index as a string.
	 */
	public void setIndicator(String tabtitle, int tabId, Intent tabintent, boolean tabIsselect) {
		int image_id = getImageId(tabId, tabIsselect);

		View localView = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_widget_view, null);
		((ImageView) localView.findViewById(R.id.main_activity_tab_image)).setImageResource(image_id);
		label = (TextView) localView.findViewById(R.id.main_activity_tab_text);
		label.setText(tabtitle);
		if (tabIsselect) {
			label.setTextColor(this.getResources().getColor(R.color.textBlue));
		} else {
			label.setTextColor(this.getResources().getColor(R.color.gray));
		}

		String tag = String.valueOf(tabId);

		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tag).setIndicator(localView).setContent(tabintent);
		mTabHost.addTab(localTabSpec);
	}

	/**
	 * 本地化
	 */
	public void InitLocale(TextView label, String word) {
		LocaleUtil.TransTextView(this, label, word);
	}
}
