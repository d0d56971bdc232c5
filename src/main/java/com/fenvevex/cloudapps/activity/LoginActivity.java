/*
 * Login screen that restores the company code, user name and, if "remember password" is set, the
 * password from the "userpwd" preferences. The login button checks that the three fields are
 * non-empty, then runs CloudUtil.Login on a LoginThread and posts message 1 to a main-thread
 * Handler. LoginHandle reads the stored result: on id 200, when CheckUpload returns false, it
 * clears the cached dictionaries and opens MainActivity; in every other case it restores the
 * button and, on failure, shows the server remark. Labels and hints are translated through
 * LocaleUtil, and the application's service is started on create.
 */
package com.fenvevex.cloudapps.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.uitl.CacheUtil;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;

public class LoginActivity extends Activity {
	MyApplication app;
	EditText mFirmmun;
	EditText mUser;
	EditText mPwd;
	CheckBox mRempwd;
	CheckBox mLoginauto;
	Button mLogin_btn;
	ProgressBar prgWaiting;
	CloudJsonObject login_result;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		app = (MyApplication) getApplicationContext();
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences userpwd = getSharedPreferences("userpwd", 0);
		initView();
		prgWaiting = (ProgressBar) findViewById(R.id.prg_waiting);
		prgWaiting.setVisibility(View.INVISIBLE);
		// 设置用户名和密码控件显示
		mRempwd = (CheckBox) findViewById(R.id.chk_remember_password);
		mLoginauto = (CheckBox) findViewById(R.id.chk_auto_login);
		mRempwd.setChecked(userpwd.getBoolean("remember_password", false));
		mLoginauto.setChecked(userpwd.getBoolean("auto_login", false));
		mLogin_btn = (Button) findViewById(R.id.btn_login);
		mFirmmun = (EditText) findViewById(R.id.txt_subname);
		mFirmmun.setSelectAllOnFocus(true);
		mUser = (EditText) findViewById(R.id.txt_username);
		mUser.setSelectAllOnFocus(true);
		mPwd = (EditText) findViewById(R.id.txt_password);
		mPwd.setSelectAllOnFocus(true);
		String username = userpwd.getString("username", "");// 获取SharedPreferences中存储的用户名和密码
		mFirmmun.setText(userpwd.getString("subname", ""));
		mUser.setText(username);
		// A stored name of the form "u1@c9" is split into company code "c9" and user "u1"; other
		// forms stay as stored.
		if (username != null && username.contains("@")) {
			String[] parts = username.split("@");
			if (parts.length == 2) {
				mFirmmun.setText(parts[1]);
				mUser.setText(parts[0]);
			}
		}
		// The password is only filled in when "remember password" was saved as on.
		if (mRempwd.isChecked()) {
			mPwd.setText(userpwd.getString("password", ""));
		}

		mLogin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostLogin();
			}
		});
		// 登录线程处理函数
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					SystemUtil.PrintLog(1, "登录返回");
					LoginHandle();
				}
			}
		};
		InitLocale();// 初始化界面
		app.StartService();

	}

	private void initView() {
		TextView view = (TextView) findViewById(R.id.login_tv_fogetpwd);

	}

	/**
	 * 登陆
	 */
	private void Login() {
		SystemUtil.PrintLog(1, "登录开始");
		String subname = mFirmmun.getText().toString().trim();
		String uname = mUser.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
		// Runs on LoginThread; the result is kept in a field that LoginHandle reads after the
		// message arrives.
		login_result = CloudUtil.Login(this, subname, uname, pwd, mRempwd.isChecked(), mLoginauto.isChecked());
	}

	/**
	 * 提交内容到服务器
	 */
	public void PostLogin() {
		String subname = mFirmmun.getText().toString().trim();
		String uname = mUser.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
		// 帐号验证
		if (subname.trim().equals("") || subname == null) {
			Toast.makeText(LoginActivity.this, "公司代码不能为空", Toast.LENGTH_LONG).show();
		} else if (uname.trim().equals("") || uname == null) {
			Toast.makeText(LoginActivity.this, "用户账号不能为空", Toast.LENGTH_LONG).show();
		} else if (pwd.trim().equals("") || pwd == null) {
			Toast.makeText(LoginActivity.this, "用户密码不能为空", Toast.LENGTH_LONG).show();
		} else {

			// The button is hidden while the request runs so it cannot be pressed twice;
			// LoginHandle shows it again unless it opens MainActivity.
			prgWaiting.setVisibility(View.VISIBLE);
			mLogin_btn.setVisibility(View.INVISIBLE);
			SystemUtil.PrintLog(1, "登录线程启动");
			new LoginThread().start();
		}

	}

	public class LoginThread extends Thread {
		@Override
		public void run() {
			// Login finishes before the message is sent, so login_result is set by the time the
			// handler reads it.
			Login();
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	public void LoginHandle() {
		// 200 means the login succeeded.
		if (login_result.getInt("id") == 200) {
			// When CheckUpload returns true, the user stays on this screen with the button
			// restored.
			if (SystemUtil.CheckUpload(this)) {
				prgWaiting.setVisibility(View.INVISIBLE);
				mLogin_btn.setVisibility(View.VISIBLE);
			} else {
				CacheUtil.clrDictDefine(this);
				SystemUtil.PrintLog(1, "登录成功");
				Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(myIntent);
				this.finish();
			}

		} else {
			SystemUtil.PrintLog(1, "登录失败");
			if (login_result.getString("remark") != null) {
				Toast.makeText(this, login_result.getString("remark"), Toast.LENGTH_LONG).show();
			}
			prgWaiting.setVisibility(View.INVISIBLE);
			mLogin_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the language, resets LocaleUtil, then translates the labels again.
	 */
	public void ChangeLocale(String lang) {
		SharedPreferences userpwd = getSharedPreferences("userpwd", 0);
		userpwd.edit().putString("lang", lang).commit();
		LocaleUtil.Reset();
		InitLocale();
	}

	/**
	 * Each control gets its text, or its hint for the input fields, from the key given.
	 */
	public void InitLocale() {
		LocaleUtil.TransCheckBox(this, R.id.chk_remember_password, "REMEMBER");
		LocaleUtil.TransCheckBox(this, R.id.chk_auto_login, "AUTO_LOGIN");
		LocaleUtil.TransButton(this, R.id.btn_login, "LOGIN");
		LocaleUtil.TransEditViewHint(this, R.id.txt_subname, "COMPANY_ACCOUNT");
		LocaleUtil.TransEditViewHint(this, R.id.txt_username, "USER_ACCOUNT");
		LocaleUtil.TransEditViewHint(this, R.id.txt_password, "PASSWORD");
	}
}
