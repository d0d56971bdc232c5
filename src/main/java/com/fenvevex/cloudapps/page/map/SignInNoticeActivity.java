/*
 * Screen shown for an attendance reminder that lets the user sign in, snooze for 5, 10, 15 or 30
 * minutes, or cancel. Sign-in writes 0 to "attendance_remaind_time" in the "userpwd" preferences
 * and opens SignPage. Snoozing cancels the current notice through NoticeUtil and stores a future
 * reminder time. Cancel only cancels the notice. Every action closes the screen.
 */
package com.fenvevex.cloudapps.page.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.page.apps.SignPage;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.util.NoticeUtil;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.Date;

public class SignInNoticeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_notice);
		
		Button btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences userpwd = getSharedPreferences("userpwd", Context.MODE_PRIVATE);
				// commit writes synchronously, so the value is stored before SignPage starts.
				userpwd.edit().putLong("attendance_remaind_time", 0).commit();
				
				Intent intent = new Intent(SignInNoticeActivity.this, SignPage.class);
				startActivity(intent);
				// Finishing keeps Back from returning to the reminder.
				finish();
			}
		});
		
		Button btnDelayFive = (Button) findViewById(R.id.btn_delay_five);
		Button btnDelayTen = (Button) findViewById(R.id.btn_delay_ten);
		Button btnDelayFifteen = (Button) findViewById(R.id.btn_delay_fifteen);
		Button btnDelayThirty = (Button) findViewById(R.id.btn_delay_thirty);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		
		btnDelayFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelayNotice(5);
			}
		});
		btnDelayTen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelayNotice(10);
			}
		});
		btnDelayFifteen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelayNotice(15);
			}
		});
		btnDelayThirty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelayNotice(30);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeUtil.CancelAttendanceNotice(SignInNoticeActivity.this);
				finish();
			}
		});
	}

	private void DelayNotice(int minutes){
		// The pending notice is cancelled before the new reminder time is stored.
		NoticeUtil.CancelAttendanceNotice(SignInNoticeActivity.this);
		SharedPreferences userpwd = getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		Date time = new Date();
		// Date rolls minutes past 59 into the next hour: 9:50 plus 15 gives 10:05 local time.
		time.setMinutes(time.getMinutes() + minutes);
		// Stored as epoch milliseconds.
		userpwd.edit().putLong("attendance_remaind_time", time.getTime()).commit();
		// The toast tells the user the system will remind them again after this many minutes.
		Toast.makeText(SignInNoticeActivity.this, "系统将延时" + minutes + "分钟提醒", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void appNotify() {
	}
}
