/*
 * Shows a company login form and carries a login through a background thread and back to the main
 * thread. The company, user and password fields are filled from the "userpwd" preferences.
 * Pressing login checks the fields, swaps the button for a progress bar and starts a LoginThread.
 * That thread stores the server reply in mLoginData and sends message 1 to the handler built in
 * initData, so LoginHandle runs on the main thread and either opens MainActivity or brings the
 * button back. The language buttons save a "lang" preference and relabel the screen through
 * InitLocale.
 */
package com.fenvevex.cloudapps.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.CacheUtil;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;
import com.fenvevex.cloudapps.view.ConfigActivity;

public class LoginFirmActivity extends BaseActivity implements View.OnClickListener {
	private EditText mFirmmun, mUser, mPwd;
	private ImageView mSetting;
	private TextView mBack, mForget, mOther;
	private Button mLogin;
	private CheckBox mRempwd;
	private boolean isRem = false;
	private SharedPreferences userpwd;
	private ProgressBar mWatting;
	private Handler handler;
	private CloudJsonObject mLoginData;
	private ImageView btnLangEn;
	private ImageView btnLangZhCn;
	private ImageView btnLangZhTw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be opened first, because initView and initData both read from them.
		userpwd = this.getSharedPreferences("userpwd", MODE_PRIVATE);
		initView();
		initEvent();
		// initData creates the handler that LoginThread posts to. Clicks cannot reach login()
		// before onCreate returns, so the handler exists by then.
		initData();
		// InitLocale runs last so its translated texts replace the texts that setContentView in
		// initView loaded from the layout.
		InitLocale();
	}

	private void initView() {
		this.setContentView(R.layout.login_firm);
		mFirmmun = (EditText) this.findViewById(R.id.login_et_firm);
		mFirmmun.setSelectAllOnFocus(true);
		mUser = (EditText) this.findViewById(R.id.login_et_user);
		mUser.setSelectAllOnFocus(true);
		mPwd = (EditText) this.findViewById(R.id.login_et_pwd);
		mPwd.setSelectAllOnFocus(true);
		mWatting = (ProgressBar) findViewById(R.id.lodgin_firm_waiting);
		mBack = (TextView) this.findViewById(R.id.login_firm_back);
		mRempwd = (CheckBox) this.findViewById(R.id.login_cb_rempwd);
		mRempwd.setChecked(userpwd.getBoolean("remember_password", false));
		// The second setChecked replaces the first, so the box ends up showing the stored
		// "auto_login" value.
		mRempwd.setChecked(userpwd.getBoolean("auto_login", false));
		mSetting = (ImageView) this.findViewById(R.id.login_btn_setting);
		mForget = (TextView) this.findViewById(R.id.login_tv_fogetpwd);
		mLogin = (Button) this.findViewById(R.id.login_firm_login);
		mOther = (TextView) this.findViewById(R.id.login_firm_other);
		btnLangEn = (ImageView) this.findViewById(R.id.btn_lang_en);
		// The three language buttons start hidden, but initEvent still registers click listeners
		// on them.
		btnLangEn.setVisibility(View.INVISIBLE);
		btnLangZhTw = (ImageView) this.findViewById(R.id.btn_lang_zh_tw);
		btnLangZhTw.setVisibility(View.INVISIBLE);
		btnLangZhCn = (ImageView) this.findViewById(R.id.btn_lang_zh_cn);
		btnLangZhCn.setVisibility(View.INVISIBLE);
	}

	private void initEvent() {
		mBack.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mForget.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mOther.setOnClickListener(this);
		btnLangEn.setOnClickListener(this);
		btnLangZhTw.setOnClickListener(this);
		btnLangZhCn.setOnClickListener(this);
	}

	private void initData() {
		String username = userpwd.getString("username", "");
		mFirmmun.setText(userpwd.getString("subname", ""));
		mUser.setText(username);
		// a stored name of the form "user@company" is split into both fields
		if (username != null && username.contains("@")) {
			// For example, "u1@corp" splits into ["u1", "corp"], giving user "u1" and company
			// "corp". "a@b@c" gives three parts, so both fields keep the values set above.
			String[] parts = username.split("@");
			if (parts.length == 2) {
				mFirmmun.setText(parts[1]);
				mUser.setText(parts[0]);
			}
		}
		// The saved password is filled in only when the checkbox, set in initView, is checked.
		if (mRempwd.isChecked()) {
			mPwd.setText(userpwd.getString("password", ""));
		}

		// A Handler created here is bound to the main thread's looper, so handleMessage, and
		// through it LoginHandle, runs where views may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					SystemUtil.PrintLog(1, "登录返回");
					LoginHandle();
				}
			};
		};

	}

	/**
	 * Reply id 200 means success. In that case, unless SystemUtil.CheckUpload returns true, the
	 * dictionary cache is cleared, the reply is handed to MyApplication, its service is started
	 * and MainActivity opens. finish() then removes this screen from the back stack.
	 */
	public void LoginHandle() {

		if (mLoginData.getInt("id") == 200) {
			if (! SystemUtil.CheckUpload(this)) {
				CacheUtil.clrDictDefine(this);
				SystemUtil.PrintLog(1, "登录成功");
				MyApplication app = (MyApplication) getApplicationContext();
				app.setUser(mLoginData);
				app.StartService();
				Intent intent = new Intent(this, MainActivity.class);
				this.startActivity(intent);
				this.finish();
			} else{
				mWatting.setVisibility(View.INVISIBLE);
				mLogin.setVisibility(View.VISIBLE);
			}
		} else {
			SystemUtil.PrintLog(1, "登录失败");
			// The toast text comes from LocaleUtil.TransWord with the "PASSWORD_ERROR" key and the
			// server's "remark". Without a remark, only the spinner and button are reset.
			if (mLoginData.getString("remark") != null) {
				Toast.makeText(
						LoginFirmActivity.this,
						LocaleUtil.TransWord(this, "PASSWORD_ERROR", mLoginData.getString("remark")),
						Toast.LENGTH_LONG).show();
			}
			// Hiding the spinner and showing the button again lets the user retry.
			mWatting.setVisibility(View.INVISIBLE);
			mLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the fields set in initView.
		if (v == mBack) {
			finish();
		} else if (v == mSetting) {
			setting();
		} else if (v == mForget) {
			forgetPwd();
		} else if (v == mLogin) {
			login();
		} else if (v == mOther) {
			otherView();
		} else if (v == this.btnLangEn) {
			ChangeLocale("en");
			Toast.makeText(this, "切换成英文", Toast.LENGTH_SHORT).show();
		} else if (v == this.btnLangZhTw) {
			ChangeLocale("zh_tw");
			Toast.makeText(this, "切换成繁体", Toast.LENGTH_SHORT).show();
		} else if (v == this.btnLangZhCn) {
			ChangeLocale("zh_cn");
			Toast.makeText(this, "切换成简体", Toast.LENGTH_SHORT).show();
			// Only the simplified-Chinese choice relaunches this screen: a fresh instance is
			// started as the current one finishes.
			Intent intent = new Intent(this, LoginFirmActivity.class);
			finish();
			startActivity(intent);
		}
	}

	private void otherView() {

	}

	private void login() {
		// Values are trimmed, so a field holding only spaces counts as empty and stops the login.
		String subname = mFirmmun.getText().toString().trim();
		final String user = mUser.getText().toString().trim();
		final String pwd = mPwd.getText().toString().trim();
		if (TextUtils.isEmpty(subname) || TextUtils.isEmpty(user)
				|| TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, 
					LocaleUtil.TransWord(this, "EMPTY_PASSWORD", "账号或密码不能为空 "), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Hiding the login button while the thread runs blocks a second submission until
		// LoginHandle shows it again.
		mWatting.setVisibility(View.VISIBLE);
		mLogin.setVisibility(View.INVISIBLE);
		SystemUtil.PrintLog(1, "登录线程启动");
		new LoginThread().start();
	}

	public class LoginThread extends Thread {
		@Override
		public void run() {
			// The thread reads the fields again and does not use the values checked in login().
			String subname = mFirmmun.getText().toString().trim();
			String user = mUser.getText().toString().trim();
			String pwd = mPwd.getText().toString().trim();
			// The checkbox state is passed for both flag arguments. mLoginData must be set before
			// the message below, because LoginHandle reads it.
			mLoginData = CloudUtil.Login(LoginFirmActivity.this, subname, user, pwd, mRempwd.isChecked(), mRempwd.isChecked());
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	private void forgetPwd() {
		Toast.makeText(LoginFirmActivity.this, "正在进入忘记密码页面",
				Toast.LENGTH_SHORT).show();
	}

	private void setting() {
		Intent intent = new Intent(this, ConfigActivity.class);
		startActivity(intent);
	}

	public void ChangeLocale(String lang) {
		SharedPreferences userpwd = this.getSharedPreferences("userpwd", MODE_PRIVATE);
		// commit() writes synchronously, so the new "lang" is stored before LocaleUtil.Reset and
		// InitLocale run.
		userpwd.edit().putString("lang", lang).commit();
		LocaleUtil.Reset();
		InitLocale();
	}

	/**
	 * Each call maps a view id or hint to a LocaleUtil key, and the same call serves both startup
	 * and language changes.
	 */
	public void InitLocale() {
		LocaleUtil.TransTextView(this, R.id.login_in_fenvevex, "LOGIN_FENVEVEX");
		LocaleUtil.TransButton(this, R.id.login_firm_login, "LOGIN");
		LocaleUtil.TransTextView(this, R.id.login_firm_back, "CANCEL");
		LocaleUtil.TransTextView(this, R.id.remenber_password, "REMEMBER");
		LocaleUtil.TransTextView(this, R.id.login_company_account, "COMPANY_ACCOUNT");
		LocaleUtil.TransTextView(this, R.id.login_user_account, "USER_ACCOUNT");
		LocaleUtil.TransTextView(this, R.id.login_tv_fogetpwd, "FORGET_PASSWORD");
		LocaleUtil.TransTextView(this, R.id.login_password, "PASSWORD");
		LocaleUtil.TransTextView(this, R.id.login_firm_other, "LOGIN_BY_CELLPHONE");

		LocaleUtil.TransEditViewHint(this, R.id.login_et_firm, "INPUT_COMPANY_ACCOUNT");
		LocaleUtil.TransEditViewHint(this, R.id.login_et_user, "INPUT_USER_ACCOUNT");
		LocaleUtil.TransEditViewHint(this, R.id.login_et_pwd, "INPUT_PASSWORD");
	}
}
