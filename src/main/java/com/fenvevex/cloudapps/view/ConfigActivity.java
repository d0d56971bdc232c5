/*
 * Lets the user edit the server host, service port and notification port kept in the private
 * "userpwd" preferences, and switch the custom server on or off. onCreate fills the fields from
 * the stored values and sets the submit button from the stored on/off flag. The checkbox drives
 * setButton, and the submit button writes all four values back and closes the screen. Both saving
 * and switching off empty CloudUtil.basepath, and switching off also stores the flag as false at
 * once, with no save needed.
 */
package com.fenvevex.cloudapps.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.ConvertUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;

public class ConfigActivity extends BaseActivity {

	EditText txt_host;
	EditText txt_service_port;
	EditText txt_notice_port;
	CheckBox chk_enable;
	Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		txt_host = (EditText) this.findViewById(R.id.txt_host);
		txt_service_port = (EditText) this.findViewById(R.id.txt_service_port);
		txt_notice_port = (EditText) this.findViewById(R.id.txt_notice_port);
		chk_enable = (CheckBox) this.findViewById(R.id.chk_enable);

		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigActivity.this.finish();
			}
		});

		chk_enable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setButton(chk_enable.isChecked());
			}
		});

		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mode 0 is private mode; onCreate and setButton open the same file, so all three
				// places share one set of keys.
				SharedPreferences userpwd = getSharedPreferences("userpwd", 0);
				String host = txt_host.getText().toString();
				Integer sport = ConvertUtil.StringToInteger(txt_service_port
						.getText().toString());
				Integer nport = ConvertUtil.StringToInteger(txt_notice_port
						.getText().toString());
				// Each value is committed in its own edit, so these are four separate writes; the
				// flag written as true is what onCreate reads back to tick the checkbox next time.
				userpwd.edit().putString("server_name", host).commit();
				userpwd.edit().putInt("server_sport", sport).commit();
				userpwd.edit().putInt("server_nport", nport).commit();
				userpwd.edit().putBoolean("server_config", true).commit();

				// Emptied after every save so that no basepath entry from before the change
				// remains.
				CloudUtil.basepath.clear();
				ConfigActivity.this.finish();
			}
		});

		// Defaults shown before anything was saved: an empty host, 8080 for the service port and
		// 8081 for the notification port.
		SharedPreferences userpwd = getSharedPreferences("userpwd", 0);
		txt_host.setText(userpwd.getString("server_name", ""));
		txt_service_port.setText(String.valueOf(userpwd
				.getInt("server_sport", 8080)));
		txt_notice_port.setText(String.valueOf(userpwd
				.getInt("server_nport", 8081)));
		boolean server_config = userpwd.getBoolean("server_config", false);
		chk_enable.setChecked(server_config);

		// Must run after btn_submit is looked up above, since setButton styles that button; with
		// the flag stored as false this also writes false again and empties basepath.
		setButton(server_config);

		InitLocale();
	}

	public void setButton(boolean active) {

		SharedPreferences userpwd = getSharedPreferences("userpwd", 0);
		// Turning on only enables the button; nothing is stored until submit is pressed.
		if (active) {
			btn_submit.setBackgroundResource(R.drawable.button_ture);
			btn_submit.setEnabled(true);
		} else {
			// Turning off takes effect immediately, without the user saving.
			btn_submit.setBackgroundResource(R.drawable.button_mon);
			userpwd.edit().putBoolean("server_config", false).commit();
			btn_submit.setEnabled(false);
			CloudUtil.basepath.clear();
		}
	}

	/**
	 * Replaces the title, labels, input hints and save button text with the entries under the
	 * given keys; it runs last in onCreate, once the layout is set.
	 */
	public void InitLocale() {
		LocaleUtil.TransTextView(this, R.id.topbar_title, "LINK_SETTING");
		LocaleUtil.TransTextView(this, R.id.custom_settings, "CUSTOM_SETTING");
		LocaleUtil.TransTextView(this, R.id.service_address, "SERVICE_ADDRESS");
		LocaleUtil.TransTextView(this, R.id.service_port, "SERVICE_PORT");
		LocaleUtil.TransTextView(this, R.id.notification_port,
				"NOTIFICATION_PORT");
		LocaleUtil.TransEditViewHint(this, R.id.txt_host, "ENTER_SERVICE_ADDRESS");
		LocaleUtil.TransEditViewHint(this, R.id.txt_service_port, "ENTER_SERVICE_PORT");
		LocaleUtil.TransEditViewHint(this, R.id.txt_notice_port, "ENTER_NOTIFICATION_PORT");
		LocaleUtil.TransButton(this, R.id.btn_submit, "SAVE");

	}
}
