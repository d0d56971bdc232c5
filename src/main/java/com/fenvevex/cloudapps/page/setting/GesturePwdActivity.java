/*
 * Full-screen gesture lock that either records a new pattern (mode "set") or checks an entered
 * pattern against the one saved under "lock_pwd". NinePointLineView receives the handler and
 * reports each finished pattern as a message with what 2 and the pattern under "code". The handler
 * keeps the confirmation and error-count state in fields. The back key is intercepted so this
 * screen cannot be left that way.
 */
package com.fenvevex.cloudapps.page.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.page.util.ExitApplication;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.ui.NinePointLineView;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

public class GesturePwdActivity extends Activity {
	NinePointLineView nv;
	Handler handler; 
	private LinearLayout nine_con;
	TextView showInfo;
	boolean isSetFirst = false;
	String mode = "";
	/**
	 * In set mode it holds the first entry until it is confirmed; in check mode it is overwritten
	 * with the stored pattern on every attempt.
	 */
	String password = null;
	/**
	 * Counts wrong entries for this activity instance only; it is not persisted.
	 */
	int error_count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_pwd);
		mode = getIntent().getStringExtra("mode");
		final SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);  
	 	handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Only messages with what 2 are handled; any other message is ignored.
					if (msg.what==2 ) {
						String pwd = msg.getData().getString("code");
						// A null mode or "check" goes to verification, "set" goes to recording,
						// and any other mode does nothing.
						if(mode !=null && !mode.equals("check")){
							if(mode.equals("set")){
								// The first entry is kept and the second is compared with it; a
								// mismatch clears it so the user starts over from the first entry.
								if(password == null){
									password = pwd;
									showInfo.setText("请再次确认密码");
								}else{
									if(password.equals(pwd)){
										Toast.makeText(GesturePwdActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
										userpwd.edit().putString("lock_pwd", pwd).commit();
										finish();
									}else{
										password = null;
										showInfo.setText("两次密码不同，重新输入");
									}
								}
							}
						}else{
							// Defaults to "" when no pattern is stored.
							password = userpwd.getString("lock_pwd", "");
							if(!password.equals(pwd)){
								showInfo.setText("密码不正确");
								error_count++;
								// Triggers on the sixth wrong entry, since the count must exceed
								// 5. It clears auto_login and remember_password, relaunches the
								// app's launch intent with CLEAR_TOP, and calls
								// ExitApplication.exit.
								if(error_count >5){
									Toast.makeText(GesturePwdActivity.this, "密码错误超过5次，请重新登录", Toast.LENGTH_SHORT).show();
									userpwd.edit().putBoolean("auto_login", false).commit();
									userpwd.edit().putBoolean("remember_password", false).commit();
									Intent i = getBaseContext().getPackageManager().
											getLaunchIntentForPackage(getBaseContext().getPackageName());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									ExitApplication.getInstance().exit();
								}
							}else{
								finish();
							}
						}
					}
				};
			};
			nv = new NinePointLineView(this,handler);
			nine_con = (LinearLayout)findViewById(R.id.nine_con);
			nine_con.addView(nv);
			showInfo = (TextView)findViewById(R.id.show_set_info);
			showInfo.setText("请输入密码");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down events are not passed to super.onKeyDown, so the default back handling is
		// skipped on this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
