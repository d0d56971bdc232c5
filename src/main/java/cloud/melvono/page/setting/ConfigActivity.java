/*
 * Lets the user view and edit a server host, port and an on/off flag kept in the private "userpwd"
 * preferences, then saves them and restarts the app. onCreate loads the stored values into the
 * fields. The checkbox listener keeps settingEnable in step with the box. The submit handler
 * checks input only when the flag is on, writes the three keys, then calls SystemUtil.Restart and
 * ExitApplication.
 */
package cloud.melvono.page.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.page.R;
import cloud.melvono.page.util.ExitApplication;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;

public class ConfigActivity extends BasePage{

    EditText txt_host;
    EditText txt_service_port;
    Button btn_submit;
	CheckBox chk_enable;

	//标记是否开启配置
	boolean settingEnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);

        txt_host = (EditText) findViewById(R.id.txt_host);
        txt_service_port = (EditText) findViewById(R.id.txt_service_port);
		chk_enable = (CheckBox) findViewById(R.id.chk_enable);
		SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);

		//获取host
		txt_host.setText(userpwd.getString("server_name", ""));
		// The port is stored as an int and shown as text. With no stored value the field shows
		// 8080.
		txt_service_port.setText(String.valueOf(userpwd.getInt("server_sport", 8080)));

		// Defaults to false, so on first use the box is unchecked and saving skips the
		// required-field checks.
		settingEnable = userpwd.getBoolean("server_config", false);
		chk_enable.setChecked(settingEnable);

		//返回按钮响应事件
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		//开启是否设置配置
		chk_enable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Copies the box state on each click, so the submit check and the saved
				// "server_config" follow the latest toggle.
				settingEnable = chk_enable.isChecked();
			}
		});

		//保存响应事件
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
				String host = txt_host.getText().toString();
				// A null result is treated as "no usable port": it blocks saving when the flag is
				// on and skips the port write otherwise.
				Integer sport = ConvertUtil.StringToInteger(txt_service_port.getText().toString());


				// Empty host and missing port are rejected only with the flag on. With it off,
				// even an empty host is written to "server_name".
				if(settingEnable){
					if(TextUtils.isEmpty(host)){
						Toast.makeText(ConfigActivity.this, "请输入服务地址", Toast.LENGTH_SHORT).show();
						return;
					}
					if(sport==null){
						Toast.makeText(ConfigActivity.this, "请输入业务端口", Toast.LENGTH_SHORT).show();
						return;
					} 
				}
				userpwd.edit().putString("server_name", host).commit();
				// A null port leaves the stored "server_sport" as it was. For example, a blank
				// port field with the flag off keeps 8080 or the last saved port.
				if(sport!=null){
					userpwd.edit().putInt("server_sport", sport).commit();
				}
				userpwd.edit().putBoolean("server_config", settingEnable).commit();

				Toast.makeText(ConfigActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				//回到首页,重启app
				SystemUtil.Restart(ConfigActivity.this);
				ExitApplication.getInstance().exit();
				
				
			}
		});
	}
	/**
	 * Replaces the fixed label, hint and button texts with translations looked up by key through
	 * LocaleUtil.
	 */
	public  void InitLocale()
	{
		LocaleUtil.TransTextView(this, R.id.topbar_title, "LINK_SETTING");
		LocaleUtil.TransTextView(this, R.id.custom_settings, "CUSTOM_SETTING");
		LocaleUtil.TransTextView(this, R.id.service_address, "SERVICE_ADDRESS");
		LocaleUtil.TransTextView(this, R.id.service_port, "SERVICE_PORT");
		LocaleUtil.TransEditViewHint(this, R.id.txt_host, "ENTER_SERVICE_ADDRESS");
		LocaleUtil.TransEditViewHint(this, R.id.txt_host, "ENTER_SERVICE_PORT");
		LocaleUtil.TransEditViewHint(this, R.id.txt_host, "ENTER_NOTIFICATION_PORT");
		LocaleUtil.TransButton(this, R.id.btn_submit, "SAVE");

	}
}
