/*
 * Change-password screen that shows the signed-in account as username@subname from the "userpwd"
 * preferences. On submit it checks the input locally, then calls CloudUtil.ChangePassword and
 * closes only when the result id is 200. InitLocale replaces the labels, button text and hints by
 * view id using LocaleUtil keys.
 */
package com.fenvevex.cloudapps.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;

public class PasswordActivity extends BaseActivity {
	Button btn_submit;
	TextView txt_username,old_password,new_password,new_password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		final SharedPreferences userpwd = this.getSharedPreferences("userpwd", MODE_PRIVATE);
		txt_username = (TextView)findViewById(R.id.txt_username);
		// An empty string is used when no subname is stored, which gives "username@".
		String company_name = userpwd.getString("subname", "");
		txt_username.setText(userpwd.getString("username", "")+"@"+company_name);
		old_password = (TextView)findViewById(R.id.txt_old_password);
		new_password = (TextView)findViewById(R.id.txt_new_password);
		new_password2 = (TextView)findViewById(R.id.txt_confirm_password);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String old = old_password.getText().toString();
				String new1 = new_password.getText().toString();
				String new2 = new_password2.getText().toString();
				// The checks run in order and only the first failing one is shown. Old password
				// empty, then new password under 8 characters (7 is rejected, 8 passes), then the
				// confirmation differs.
				if (old.equals(""))
					Toast.makeText(PasswordActivity.this,LocaleUtil.TransWord(PasswordActivity.this, "OLD_PASSWORD_EMPTY", "原密码不能为空"), Toast.LENGTH_SHORT).show();
				else if (new1.length()<8)
					Toast.makeText(PasswordActivity.this,LocaleUtil.TransWord(PasswordActivity.this, "PASSWORD_LENGTH", "密码长度不能少于8位"), Toast.LENGTH_SHORT).show();
				else if (!new1.equals(new2))
					Toast.makeText(PasswordActivity.this,LocaleUtil.TransWord(PasswordActivity.this, "PASSWORD_NOT_SAME", "两次输入密码不一致"), Toast.LENGTH_SHORT).show();
				else
				{
					// The call is made directly in the click handler and its result is used right
					// away. On any id other than 200 the screen stays open with the entered text
					// kept.
					CloudJsonObject result = CloudUtil.ChangePassword(PasswordActivity.this,old, new1);
					if(result.getInt("id")==200)
						finish();
				}
			}
		});
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}	
		});	
		
		InitLocale();
	}
	
	
	/**
	 * Runs after the listeners are set, replacing layout text with localized strings for the
	 * title, submit button, the three labels and the three input hints.
	 */
	public void InitLocale(){
		Context context=PasswordActivity.this;
		LocaleUtil.TransTextView(context, R.id.topbar_title, "MODIFY_PASSWORD");
		LocaleUtil.TransButton(context, R.id.btn_submit,"SAVE_PASSWRD");
		LocaleUtil.TransTextView(context, R.id.old_password,"OLD_PASSWORD");
		LocaleUtil.TransTextView(context, R.id.new_password,"NEW_PASSWORD");
		LocaleUtil.TransTextView(context, R.id.confirm_password,"CONFIRM_PASSWORD");
		LocaleUtil.TransEditViewHint(context, R.id.txt_old_password, "ENTER_OLD_PASSWORD");
		LocaleUtil.TransEditViewHint(context, R.id.txt_new_password, "ENTER_NEW_PASSWORD");
		LocaleUtil.TransEditViewHint(context, R.id.txt_confirm_password, "ENTER_PASSWORD_AGAIN");
	}
}
