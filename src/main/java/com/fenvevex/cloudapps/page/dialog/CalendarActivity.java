/*
 * Shows a one-row calendar for the current week, Sunday through Saturday, plus a trailing cell
 * with no date. Days that have schedules are marked. onCreate draws the empty week at once and
 * then requests the "Home" JSON through AppAction. The response is stored in result, and initData
 * runs from that callback. cellMap links each formatted date string to its cell, and every
 * InitCalendar call refills it.
 */
package com.fenvevex.cloudapps.page.dialog;

import android.os.Bundle;
import android.widget.LinearLayout;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.util.ConvertUtil;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.ui.CalendarCell;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarActivity extends BaseActivity {
	private CloudJsonObject result;
	private LinearLayout mViewCalendar;

	/** 日期对应的DateCell */
	private Map<String, CalendarCell> cellMap = new HashMap<String, CalendarCell>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		InitCalendar();
		// The schedules come with the home data; initData builds the week again and marks them.
		AppAction.getJSONObject(this, "Home", null, new HttpRequest.OnHttpResponse() {
			@Override
			public void httpResponse(CloudJsonObject response) {
				result = response;
				initData();
			}
		});
	}

	protected void initView() {
		setContentView(R.layout.calendar_activity);
		mViewCalendar = (LinearLayout) findViewById(R.id.calendar_view);
	}

	protected void initData() {
		InitCalendar();
		// result is set only by the response callback, so initData depends on it having arrived;
		// schedules dated outside this week find no cell and are skipped.
		CloudJsonArray schedules = result.getJSONArray("schedules");
		for (int i = 0; i < schedules.length(); i++) {
			String date = schedules.getJSONObject(i).getString("expire_date");
			CalendarCell cell = cellMap.get(date);
			if (cell != null)
				cell.setTodo(1);
		}
	}

	/** 初始化显示日历的元素 */
	public void InitCalendar() {
		mViewCalendar.removeAllViews();

		Date date = new Date();// 得到当前日期
		// getDay counts from 0 for Sunday. For example, Wednesday the 10th (day 3) moves back to
		// the 7th. A result below 1 rolls into the previous month, so Tuesday the 1st goes to day
		// 0, the last day of the month before.
		date.setDate(date.getDate() - date.getDay());// 得到这一周星期天的日期
		// A width of 0 with weight 1 makes all eight cells split the row equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		for (int i = 0; i < 7; i++) {
			// each cell keeps its own copy, since date moves on to the next day below
			CalendarCell cell = new CalendarCell(this, (Date) date.clone());
			cell.setLayoutParams(lp);
			mViewCalendar.addView(cell);
			// The key must match the expire_date strings from the server exactly, or the lookup in
			// initData misses.
			cellMap.put(ConvertUtil.DataToString(date), cell);
			date.setDate(date.getDate() + 1);
		}

		//添加一天按钮
		CalendarCell cell = new CalendarCell(this, null);
		cell.setLayoutParams(lp);
		mViewCalendar.addView(cell);
	}

	@Override
	public void appNotify() {
	}
}
