package com.fenvevex.cloudapps.activity;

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
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;

public class BugReportActivity extends BaseActivity {
	private TextView txtException;
	Button btnSubmit, btnCancel;
	TextView excption_check;
	String version, sdk, device, screen, account, exception;
	RelativeLayout layout_error;
	ScrollView scrol_text;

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

		version = SystemUtil.GetAppVersion(this);
		String infor = "软件版本：" + version + "\n";
		sdk = Build.VERSION.RELEASE;
		infor += "设备版本：" + sdk + "\n";
		device = Build.BRAND + " " + Build.MODEL;
		infor += "设备型号：" + device + "\n";
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Formats the resolution as width X height in pixels, for example "1080X1920".
		screen = String.format("%dX%d", dm.widthPixels, dm.heightPixels);
		infor += "分 辨 率：" + screen + "\n";

		SharedPreferences userpwd = getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		// The account is "username@subname" from the "userpwd" preferences. With nothing stored it
		// becomes just "@".
		account = userpwd.getString("username", "") + "@"
				+ userpwd.getString("subname", "");

		infor += "用户账号：" + account + "\n\n";

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// If the extra is absent, getStringExtra gives null and string concatenation shows the
		// text "null" after the header.
		exception = getIntent().getStringExtra("exception");
		txtException.setText(infor + exception);

		showException();
		initHandler();
		InitLocale();
	}

	private void showException() {
		// Tapping the check label hides itself and the error layout and reveals the scroll view
		// holding the full report text.
		excption_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				excption_check.setVisibility(View.INVISIBLE);
				layout_error.setVisibility(View.INVISIBLE);
				scrol_text.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initHandler() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the separate fields rather than the combined display text, then shows the
				// localized thank-you toast and closes the screen.
				CloudUtil.BugReport(BugReportActivity.this, version, sdk,
						device, screen, account, exception);
				Toast.makeText(
						BugReportActivity.this,
						LocaleUtil.TransWord(BugReportActivity.this,
								"ERROR_SUBMIT", "错误报告已提交，谢谢您对平台的支持"),
						Toast.LENGTH_LONG).show();
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void InitLocale() {
		// Each key is translated by LocaleUtil; the keys name entries for the notice, title and
		// both buttons.
		LocaleUtil.TransTextView(this, R.id.labNotice, "ERROR");
		LocaleUtil.TransTextView(this, R.id.topbar_title, "ERROR_REPORT");
		LocaleUtil.TransButton(this, R.id.btn_submit, "REPORT_ERROR");
		LocaleUtil.TransButton(this, R.id.btn_cancle, "CANCEL");
	}
}
