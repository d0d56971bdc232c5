/*
 * Gesture lock screen that either checks a pattern code against the one stored as "lock_pwd" in
 * the "userpwd" preferences, or sets a new one. The NinePointLineView is given the handler, which
 * acts on messages with what 2 carrying a "code" string. The "mode" extra picks the branch: null
 * or "check" compares codes, and "set" asks for the same code twice.
 */
package com.fenvevex.cloudapps.view;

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
import android.widget.Toast;

import com.tool.ExitApplication;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.ui.NinePointLineView;

public class GesturePwdActivity extends Activity {
	NinePointLineView nv;
	TextView showInfo;
	boolean isSetFirst = false;
	String mode = "";
	/**
	 * In set mode this holds the first entry until it is confirmed. In check mode it is
	 * overwritten with the stored code on each attempt.
	 */
	String password = null;
	int error_count = 0;
	private LinearLayout nine_con;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_gesture_pwd);

		// 获取模式
		mode = this.getIntent().getStringExtra("mode");

		final SharedPreferences userpwd = getSharedPreferences("userpwd",
				MODE_PRIVATE);

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2:
					String pwd = msg.getData().getString("code");
					if (mode == null || mode.equals("check")) {
						password = userpwd.getString("lock_pwd", "");
						if (!password.equals(pwd)) {
							showInfo.setText("密码不正确");
							error_count++;
							// The check is greater than 5, so the sixth wrong entry clears both
							// login flags, relaunches the app's launch intent and exits the
							// application.
							if (error_count > 5) {
								Toast.makeText(GesturePwdActivity.this, "密码错误超过5次，请重新登录", Toast.LENGTH_SHORT).show();
								userpwd.edit().putBoolean("auto_login", false).commit();
								userpwd.edit().putBoolean("remember_password", false).commit();
								Intent i = getBaseContext().getPackageManager()
										  .getLaunchIntentForPackage(getBaseContext().getPackageName() );
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								ExitApplication.getInstance().exit();
							}
						}
						else {
							finish();
						}
					}
					else if (mode.equals("set")) {
						// First entry is stored and a confirmation is requested. A second entry
						// that matches is saved, and one that differs resets password to null so
						// the next entry starts over.
						if(password==null)
						{
							password = pwd;
							showInfo.setText("请再次确认密码");
						}
						else if(password.equals(pwd)){
							Toast.makeText(GesturePwdActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
							userpwd.edit().putString("lock_pwd", pwd).commit();
							finish();
						}
						else {
							password = null;
							showInfo.setText("两次密码不同，重新输入");
						}
					}
				}
			}



		};

		nv = new NinePointLineView(this, handler);
		nine_con = (LinearLayout) findViewById(R.id.nine_con);
		nine_con.addView(nv);

		showInfo = (TextView) findViewById(R.id.show_set_info);
		showInfo.setText("请输入密码");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so the default action of finishing the screen does not run
		// and the lock cannot be dismissed that way.
		if (keyCode!=KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		else
			return false;
	}
}
