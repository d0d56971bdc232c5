/*
 * Screen for changing the logged-in user's password. onCreate inflates the form into the base
 * page's custom container, attaches a focus check to the new-password field and a submit handler,
 * then shows the account name taken from the "userpwd" preferences. On submit, the old password
 * must be non-empty and the new one 8 to 16 characters and equal to its confirmation. Both are
 * then hashed with MD5.MD32 and sent as "updatepwd" through AppAction. A reply whose "id" is 200
 * opens LoginActivity and closes this screen.
 */
package cloud.melvono.page.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;
import cloud.melvono.page.user.LoginActivity;
import cloud.melvono.util.MD5;
import cloud.melvono.xui.page.BasePage;

import java.util.HashMap;
import java.util.Map;

public class PasswordActivity extends BasePage {
	private TextView txt_username;
	private TextView old_password;
	private TextView new_password;
	private TextView new_password_again;
	private Button btn_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initEvent and initData use the fields that initView assigns, so
		// calling them first would dereference nulls.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		// The form is added to the base page's container before the findViewById calls below, so
		// those lookups can find its views.
		View passwordView = View.inflate(getApplicationContext(), R.layout.activity_password, null);
		LinearLayout viewCustom=getCustomView();
		viewCustom.addView(passwordView);


		txt_username = (TextView) findViewById(R.id.txt_username);
		old_password = (TextView) findViewById(R.id.txt_old_password);
		new_password = (TextView) findViewById(R.id.txt_new_password);
		new_password_again = (TextView) findViewById(R.id.txt_confirm_password);
		btn_submit = (Button) findViewById(R.id.btn_submit);
    }

	private void initEvent() {

		new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = new_password.getText().toString();
				//失去焦点时
				if(!hasFocus && !TextUtils.isEmpty(str)){
					// Below 8 or above 16 characters the text turns red with a toast. For example,
					// "abc" (3) and a 17-character entry both turn red, while 8 to 16 turn it back
					// to black.
					if(str.length()<8){
						Toast.makeText(PasswordActivity.this,LocaleUtil.TransWord(PasswordActivity.this,"PASSWORD_LENGTH","密码长度在8至16位"),Toast.LENGTH_SHORT).show();
						new_password.setTextColor(getResources().getColor(R.color.red));
					} else if (str.length()<=16 && str.length()>=8){
						new_password.setTextColor(getResources().getColor(R.color.black));
					} else {
						Toast.makeText(PasswordActivity.this,LocaleUtil.TransWord(PasswordActivity.this,"PASSWORD_LENGTH","密码长度在8至16位"),Toast.LENGTH_SHORT).show();
						new_password.setTextColor(getResources().getColor(R.color.red));
					}
				}
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in order and the first failure shows one toast and sends nothing.
				// The confirmation is compared only once the new password's length is valid.
				final String old = old_password.getText().toString();
				String new1 = new_password.getText().toString();
				String new2 = new_password_again.getText().toString();
				// Only an exactly empty string is rejected here, so whitespace passes as an old
				// password.
				if (old.equals("")) {
					Toast.makeText(PasswordActivity.this,LocaleUtil.TransWord(PasswordActivity.this,"OLD_PASSWORD_EMPTY","原密码不能为空"), Toast.LENGTH_SHORT).show();
				} else if (new1.length() < 8) {
					Toast.makeText(PasswordActivity.this, LocaleUtil.TransWord(PasswordActivity.this,"PASSWORD_LENGTH","密码长度在8至16位"), Toast.LENGTH_SHORT).show();
				} else if (new1.length() > 16) {
					Toast.makeText(PasswordActivity.this, LocaleUtil.TransWord(PasswordActivity.this,"PASSWORD_LENGTH","密码长度在8至16位"), Toast.LENGTH_SHORT).show();
				} else if (!new1.equals(new2)) {
					Toast.makeText(PasswordActivity.this, LocaleUtil.TransWord(PasswordActivity.this,"PASSWORD_NOT_SAME","两次输入密码不一致"), Toast.LENGTH_SHORT).show();
				} else {
					// Only the MD5.MD32 hashes go into the request parameters, never the plain
					// text.
					Map<String, String> params = new HashMap<String, String>();
					params.put("old_password", MD5.MD32(old));
					params.put("new_password", MD5.MD32(new1));
					AppAction.getJSONObject(PasswordActivity.this, "updatepwd", params, new HttpRequest.OnHttpResponse() {

						@Override
						public void httpResponse(CloudJsonObject response) {
							// Any "id" other than 200 shows the failure toast and leaves the form
							// as filled in, so the user can retry.
							if (response.getInt("id") == 200) {
								Toast.makeText(PasswordActivity.this, "设置成功", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(PasswordActivity.this, LoginActivity.class);
								// LoginActivity is started before finish(), so the user ends up on
								// the login screen rather than returning here.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(PasswordActivity.this, "设置失败", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
    }

	private void initData() {
		SharedPreferences userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
		String company_name =  userpwd.getString("subname", "");
		// Shows "username@subname". Both default to empty, so with nothing stored the label reads
		// "@".
		txt_username.setText(userpwd.getString("username", "") + "@" + company_name);
		setTitle("修改密码");
		old_password.requestFocus();
    }
}
