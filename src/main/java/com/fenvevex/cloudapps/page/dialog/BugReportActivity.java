/*
 * Shows a crash report made of app and device details followed by the exception text from the
 * "exception" extra. The report can be submitted or dismissed. onCreate collects the app version,
 * OS release, brand and model, screen size, and the account stored in the "userpwd" preferences.
 * Each value goes into a field and into a header string shown above the exception. Submitting
 * passes those same fields to AppAction.BugReport. The full text only appears after the check
 * label is tapped, which swaps the error panel for the scroll view.
 */
package com.fenvevex.cloudapps.page.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.util.SystemUtil;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

public class BugReportActivity extends BaseActivity {

	private TextView txtException;

	Button btnSubmit;

	Button btnCancel;

	TextView excption_check;

	RelativeLayout layout_error;

	ScrollView scrol_text;

	String version;

	String sdk;

	String device;

	String screen;

	String account;

	String exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bug_report);

		txtException = (TextView) findViewById(R.id.bug);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnCancel = (Button) findViewById(R.id.btn_cancle);
		excption_check = (TextView) findViewById(R.id.labcheck);
		layout_error = (RelativeLayout) findViewById(R.id.layout_error);
		scrol_text = (ScrollView) findViewById(R.id.scrollView1);

		// 附件 工具信息
		version = SystemUtil.GetAppVersion(BugReportActivity.this);
		String infor = "软件版本：" + version + "\n";

		sdk = android.os.Build.VERSION.RELEASE;
		infor += "设备版本：" + sdk + "\n";

		device = android.os.Build.BRAND + " " + android.os.Build.MODEL;
		infor += "设备型号：" + device + "\n";

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width comes first, then height, in pixels for the current display (for example
		// "1080X1920"), so the order follows the orientation at that moment.
		screen = String.format("%dX%d", dm.widthPixels, dm.heightPixels);
		infor += "分 辨 率：" + screen + "\n";

		SharedPreferences settings = this.getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		// The account is written as "username@subname"; missing keys read as "", so an empty
		// preference file yields just "@".
		account = settings.getString("username", "") + "@"
				+ settings.getString("subname", "");
		infor += "用户账号：" + account + "\n\n";

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BugReportActivity.this.finish();
			}
		});

		// 错误信息
		exception = getIntent().getStringExtra("exception");
		// The header ends with a blank line; string concatenation turns a missing extra into the
		// literal text "null".
		txtException.setText(infor + exception);

		// 显示错误
		this.showException();

		// 初始化按钮事件
		initHandler();
	}

	/**
	 * 显视错误
	 * 
	 */
	private void showException() {
		// The views are swapped one way only: nothing here brings the label or the error panel
		// back.
		this.excption_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				excption_check.setVisibility(View.INVISIBLE);
				layout_error.setVisibility(View.INVISIBLE);
				scrol_text.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 提交和取消按钮的事件处理
	 * 
	 */
	private void initHandler() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report is sent off the main thread; the Toast is shown and the screen closed
				// right away, without checking any result from it.
				new Thread() {
					public void run() {
						// The thread reads the fields filled in onCreate, which still hold their
						// values after finish() below has run.
						AppAction.BugReport(BugReportActivity.this, version, sdk,
								device, screen, account, exception);
					}
				}.start();
				// The message is looked up by the key ERROR_SUBMIT through LocaleUtil, with the
				// Chinese sentence passed alongside it.
				Toast.makeText(BugReportActivity.this, LocaleUtil.TransWord(BugReportActivity.this, "ERROR_SUBMIT", "错误报告已提交，谢谢您对平台的支持"),
						Toast.LENGTH_LONG).show();
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void appNotify() {
	}

	/**
	 * Replaces the notice, title and both button labels with the texts that LocaleUtil finds for
	 * the given keys.
	 */
	public void InitLocale() {
		LocaleUtil.TransTextView(BugReportActivity.this, R.id.labNotice,
				"ERROR");
		LocaleUtil.TransTextView(BugReportActivity.this, R.id.topbar_title,
				"ERROR_REPORT");
		LocaleUtil.TransButton(BugReportActivity.this, R.id.btn_submit,
				"REPORT_ERROR");
		LocaleUtil.TransButton(BugReportActivity.this, R.id.btn_cancle,
				"CANCEL");
	}
}
