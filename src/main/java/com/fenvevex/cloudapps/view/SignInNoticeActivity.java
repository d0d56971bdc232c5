/*
 * Attendance reminder prompt backed by the "attendance_remaind_time" long in the "userpwd"
 * preferences. Signing in writes 0 and opens SignInMapActivity. Each delay button cancels the
 * current notice and stores a time that many minutes ahead. Cancel only cancels the notice. Every
 * action closes the screen.
 */
package com.fenvevex.cloudapps.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.SignInMapActivity;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.NoticeUtil;

import java.util.Date;

public class SignInNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_notice);
		
		Button btnSignIn = (Button)findViewById(R.id.btn_sign_in);
		btnSignIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
				// 0 is written here, while delays write an absolute time in epoch milliseconds.
				userpwd.edit().putLong("attendance_remaind_time", 0).commit();				
				Intent intent = new Intent(SignInNoticeActivity.this,SignInMapActivity.class);
				SignInNoticeActivity.this.startActivity(intent);
				finish();
			}	
		});
		
		Button btnDelayFive = (Button)findViewById(R.id.btn_delay_five);
		Button btnDelayTen = (Button)findViewById(R.id.btn_delay_ten);
		Button btnDelayFifteen = (Button)findViewById(R.id.btn_delay_fifteen);
		Button btnDelayThirty = (Button)findViewById(R.id.btn_delay_thirty);
		Button btnCancel= (Button)findViewById(R.id.btn_cancel);
		
		btnDelayFive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				DelayNotice(5);
			}	
		});
		
		btnDelayTen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				DelayNotice(10);
			}	
		});
		
		btnDelayFifteen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				DelayNotice(15);
			}	
		});
		
		btnDelayThirty.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				DelayNotice(30);
			}	
		});
		
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {		
				NoticeUtil.CancelAttendanceNotice(SignInNoticeActivity.this);
				finish();
			}	
		});
	}
	
	private void DelayNotice(int min)
	{
		// The pending notice is cancelled first, then the new time is stored.
		NoticeUtil.CancelAttendanceNotice(SignInNoticeActivity.this);
		SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
		Date time = new Date();
		// setMinutes carries overflow into hours and days: at 10:55 a 10-minute delay sets minute
		// 65, giving 11:05.
		time.setMinutes(time.getMinutes()+min);
		userpwd.edit().putLong("attendance_remaind_time", time.getTime()).commit();
		Toast.makeText(SignInNoticeActivity.this, "系统将延时"+min+"分钟提醒", Toast.LENGTH_LONG).show();
		finish();
	}
}
