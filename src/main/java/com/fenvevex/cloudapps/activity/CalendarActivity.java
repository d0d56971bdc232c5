package com.fenvevex.cloudapps.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.CloudJsonArray;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.ConvertUtil;
import com.fenvevex.cloudapps.view.ui.CalendarCell;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarActivity extends BaseActivity {

	private LinearLayout mViewCalendar;
	private CloudJsonObject result;
	private Map<String, CalendarCell> cellMap = new HashMap<String, CalendarCell>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// The schedules come with the home data, read off the main thread; initData then marks them.
		new Thread() {
			@Override
			public void run() {
				result = CloudUtil.getJSONObject(CalendarActivity.this, "op=Home&_type=json");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initData();
					}
				});
			}
		}.start();
	}

	protected void initView() {
		setContentView(R.layout.calendar_activity);
		mViewCalendar = (LinearLayout) findViewById(R.id.calendar_view);
	}

	protected void initData() {
		InitCalendar();
		CloudJsonArray schedules = result.getJSONArray("schedules");

		// Schedules dated outside the displayed week find no cell in the map and are skipped.
		for (int i = 0; i < schedules.length(); i++) {
			String date = schedules.getJSONObject(i).getString("expire_date");
			CalendarCell cell = cellMap.get(date);
			if (cell != null) {
				cell.setTodo(1);
			}
		}
	}

	public void InitCalendar() {
		mViewCalendar.removeAllViews();
		Date date = new Date();
		// getDay is 0 for Sunday, so subtracting it moves back to Sunday. For example, a Wednesday
		// the 10th (getDay 3) becomes the 7th. Date normalizes day numbers below 1 into the
		// previous month.
		date.setDate(date.getDate() - date.getDay()); // 本星期第一天

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		for (int i = 0; i < 7; i++) {
			CalendarCell cell = new CalendarCell(this, date);
			cell.setLayoutParams(lp);
			mViewCalendar.addView(cell);

			// The key is taken before the date advances, so each cell is stored under its own day.
			cellMap.put(ConvertUtil.DataToString(date), cell);
			date.setDate(date.getDate() + 1);
		}

		// The extra null-date cell uses the same weight of 1, so the row is split into eight equal
		// columns.
		CalendarCell cell = new CalendarCell(this, null);
		cell.setLayoutParams(lp);
		mViewCalendar.addView(cell);
	}

}
