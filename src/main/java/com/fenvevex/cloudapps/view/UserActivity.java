/*
 * Account settings screen that edits boolean flags in the "userpwd" SharedPreferences. onCreate
 * fills each checkbox from its key, shows the account name, translates the labels, and wires the
 * back and gesture-password rows. Saving happens in onPause through Save. Save writes every flag
 * back and closes the screen, unless auto lock is ticked while no lock password is stored. In that
 * case it writes nothing and the screen stays open.
 */
package com.fenvevex.cloudapps.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;

public class UserActivity extends BaseActivity {
	MyApplication app;
	RelativeLayout btn_gesture_pwd;
	TextView txt_username;
	CheckBox chk_auto_login,chk_notice_voice,chk_notice_shake,chk_auto_lock,chk_cache_file,chk_camera_select,chk_auto_focus;
	private String apkname;
	private ProgressDialog pBar;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		app=(MyApplication)getApplicationContext();
		// Mode 0 is Context.MODE_PRIVATE. The same file name is read again in Save, so both places
		// must use the same key names.
		SharedPreferences userpwd=getSharedPreferences("userpwd",0); 
		btn_gesture_pwd=(RelativeLayout) findViewById(R.id.btn_gesture_pwd);	
		chk_auto_login=(CheckBox) findViewById(R.id.chk_auto_login);
		chk_notice_voice=(CheckBox) findViewById(R.id.chk_notice_voice);
		chk_notice_shake=(CheckBox) findViewById(R.id.chk_notice_shake);
		chk_auto_lock=(CheckBox) findViewById(R.id.chk_auto_lock);
		chk_cache_file=(CheckBox) findViewById(R.id.chk_cache_file);
		chk_camera_select=(CheckBox) findViewById(R.id.chk_camera_select);
		chk_auto_focus=(CheckBox) findViewById(R.id.chk_auto_focus);
		//更新设置
		chk_auto_login.setChecked(userpwd.getBoolean("auto_login", false)); 	
		chk_notice_voice.setChecked(userpwd.getBoolean("notice_voice", true)); 
		chk_notice_shake.setChecked(userpwd.getBoolean("notice_shake", true)); 
		chk_auto_lock.setChecked(userpwd.getBoolean("auto_lock", false)); 
		chk_cache_file.setChecked(userpwd.getBoolean("cache_file", false)); 
		chk_camera_select.setChecked(userpwd.getBoolean("camera_select", true)); 
		chk_auto_focus.setChecked(userpwd.getBoolean("auto_focus", false)); 	
		
		txt_username=(TextView)findViewById(R.id.txt_username);
		txt_username.setText(CloudUtil.getAccount(this));
		Button btnBack= (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
               UserActivity.this.finish();
            }
        });
		btn_gesture_pwd.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// The "mode" extra set to "set" opens the gesture screen for setting a password.
            	// Starting it pauses this activity, which runs Save. If Save succeeds, this screen
            	// finishes, so returning from the gesture screen does not come back here.
            	Intent intent=new Intent(UserActivity.this, GesturePwdActivity.class);  
            	intent.putExtra("mode", "set");	
            	UserActivity.this.startActivity(intent);            	
            }
        });
		// check_auto_lock is a separate key from auto_lock. Only check_auto_lock decides whether
		// the gesture-password row is disabled.
		Boolean check_auto_lock = userpwd.getBoolean("check_auto_lock", false);
		if(check_auto_lock)		
			btn_gesture_pwd.setEnabled(false);
		InitLocale();
	}
	
	/**
	 * The lock-password check runs before any write, so a rejected save leaves every stored flag
	 * unchanged. Each flag is written with its own commit, so the writes are synchronous and
	 * happen one after another.
	 */
	private void Save(){
		SharedPreferences userpwd=getSharedPreferences("userpwd",0); 
		if(chk_auto_lock.isChecked()){
			String lock_pwd = userpwd.getString("lock_pwd", null);
			// A null password and an empty one are both treated as missing. For example, auto_lock
			// ticked with lock_pwd "" shows the toast and returns before finish().
			if(lock_pwd==null||lock_pwd.equals("")){
				Toast.makeText(this, LocaleUtil.TransWord(this,"LOCK_PASSWORD","请设置锁屏密码"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		userpwd.edit().putBoolean("auto_login", chk_auto_login.isChecked()).commit(); 
		userpwd.edit().putBoolean("notice_voice", chk_notice_voice.isChecked()).commit(); 
		userpwd.edit().putBoolean("notice_shake", chk_notice_shake.isChecked()).commit(); 
		userpwd.edit().putBoolean("auto_lock", chk_auto_lock.isChecked()).commit(); 
		userpwd.edit().putBoolean("cache_file", chk_cache_file.isChecked()).commit(); 
		userpwd.edit().putBoolean("camera_select", chk_camera_select.isChecked()).commit(); 
		userpwd.edit().putBoolean("auto_focus", chk_auto_focus.isChecked()).commit(); 	
		
		Toast.makeText(this, LocaleUtil.TransWord(this,"SAVE_SUCCESS","设置已更改"), Toast.LENGTH_SHORT).show();
		// Save is called from onPause, so any pause that passes the check also closes this
		// activity, not just leaving it through back.
		finish();
	}
	
	/**
	 * Replaces each label's text with the translation for its key. The btn_login button is
	 * labelled with the "SAVE" key.
	 */
	public void InitLocale(){  
		LocaleUtil.TransTextView(this, R.id.topbar_title, "ACCOUNT_SETTING"); 
		LocaleUtil.TransTextView(this, R.id.user_login_setting, "LOGIN_SETTING"); 
		LocaleUtil.TransTextView(this, R.id.user_automatic_logon, "AUTO_LOGIN"); 
		LocaleUtil.TransTextView(this, R.id.user_security_setting, "SECURITY_SETTING"); 
		LocaleUtil.TransTextView(this, R.id.user_auto_lock, "AUTO_LOCK");
		LocaleUtil.TransTextView(this, R.id.user_passoword_setting, "PASSWORD_SETTING"); 
		LocaleUtil.TransTextView(this, R.id.user_message_setting, "MESSAGE_SETTING"); 
		LocaleUtil.TransTextView(this, R.id.user_voice_prompt, "VOICE_PROMPT"); 
		LocaleUtil.TransTextView(this, R.id.user_notify_vibrate, "NOTIFY_VIBRATE");
		LocaleUtil.TransTextView(this, R.id.user_feature_set, "FEATURE_SETTING");
		LocaleUtil.TransTextView(this, R.id.user_file_cache, "FILE_CACHE");
		LocaleUtil.TransTextView(this, R.id.user_photo_setting, "PHOTO_SETTING");
		LocaleUtil.TransTextView(this, R.id.user_auto_focus, "AUTO_FOCUS"); 
		LocaleUtil.TransTextView(this, R.id.user_system_camera, "SYSTEM_CAMERA"); 
		LocaleUtil.TransButton(this, R.id.btn_login, "SAVE");		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// super.onPause() runs first, then the checkbox states are persisted. Pressing back also
		// reaches this point, because finish() leads to onPause.
		Save();
		
	}
}
