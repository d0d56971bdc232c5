/*
 * Login screen for a company code, user name and password. onCreate builds the views and wires the
 * clicks. initData then restores saved values from the "userpwd" preferences, starts a location
 * lookup that writes an address into the same preferences, and shows the app version. Pressing
 * login checks the fields and starts LoginThread, which calls AppAction.login off the main thread,
 * keeps the result in mLoginData and posts LoginHandle back through handler. On id 200,
 * LoginHandle saves the remember choice, registers the user with MyApplication, starts
 * MessageClient and opens MainActivity; otherwise it shows an error.
 */
package com.fenvevex.cloudapps.page.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.MessageClient;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.apps.service.LocationService;
import com.fenvevex.cloudapps.entity.BaseLocation;
import com.fenvevex.cloudapps.entity.PageUri;
import com.fenvevex.cloudapps.page.home.MainActivity;
import com.fenvevex.cloudapps.page.setting.ConfigActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.LocaleUtil;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.button.TopButton;

public class LoginFirmActivity extends BasePage implements
        View.OnClickListener {


    /**
     * Tracks the agreement tick; it starts true, so the first tap on the tick disables login.
     */
    private boolean userAgree = true;

    private EditText mFirmmun;
    private EditText mUser;
    private EditText mPwd;
    private CheckBox mRempwd;
    private Button mLogin;

    private ImageView mUserAgreementImg;
    private TextView mUserAgreement;


    private TextView version_text;
    private LinearLayout version_layout;
    private TopButton btnSetting;

    private SharedPreferences userpwd;

    // 系统设置
    boolean settingEnable = false;

    /**
     * Written by LoginThread on its worker thread and read by LoginHandle only after that thread
     * posts, so it holds the latest response when read.
     */
    private CloudJsonObject mLoginData;
    private PageUri pageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        initEvent();

        initData();
        // With the "exception" extra set, the cancel button is hidden, so this screen can't be
        // left through the title bar.
        boolean autologin = getIntent().getBooleanExtra("exception", false);
        if (autologin) {
            getTitleBar().getLeftButton().setVisibility(View.GONE);
        }
    }

    private void initView() {

        View loginView = View.inflate(
                getApplicationContext(), R.layout.login_firm, null);
        LinearLayout viewCustom = getCustomView();
        viewCustom.addView(loginView);
        // Clearing the compound drawables leaves the left button showing only the text set below.
        getTitleBar().getLeftButton().setCompoundDrawables(null, null, null,
                null);
        getTitleBar().getLeftButton().setText("取消");

        btnSetting = new TopButton(LoginFirmActivity.this);
        btnSetting.setIcon(R.drawable.btn_setting);
        // Hidden by default; initData shows it when "server_config" is saved as true, and three
        // quick taps on the version area toggle it.
        btnSetting.setVisibility(View.GONE);
        getTitleBar().addButton(btnSetting);


        mUserAgreement = (TextView) findViewById(R.id.user_agreement);
        mUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mUserAgreementImg = (ImageView) findViewById(R.id.user_agreement_check);

        mFirmmun = (EditText) findViewById(R.id.login_et_firm);

        mUser = (EditText) findViewById(R.id.login_et_user);

        mPwd = (EditText) findViewById(R.id.login_et_pwd);

        mRempwd = (CheckBox) findViewById(R.id.login_cb_rempwd);

        mLogin = (Button) findViewById(R.id.login_firm_login);

        version_text = (TextView) findViewById(R.id.version_text);

        version_layout = (LinearLayout) findViewById(R.id.version_layout);

    }

    private void initEvent() {
        mLogin.setOnClickListener(this);
        mUserAgreement.setOnClickListener(this);
        mUserAgreementImg.setOnClickListener(this);
        getTitleBar().getLeftButton().setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        version_layout.setOnClickListener(this);
    }

    private void initData() {
        // Started before userpwd is assigned below, which is why the location callback checks
        // userpwd for null.
        startLocation(onLocationComplete);
        // Three slots hold the uptime of the last three taps on the version area.
        mHits = new long[3];

        userpwd = getSharedPreferences("userpwd",
                Context.MODE_PRIVATE);
        settingEnable = userpwd.getBoolean("server_config", false);
        if (settingEnable) {
            btnSetting.setVisibility(View.VISIBLE);
        }

        pageUri = new PageUri("web://http://www.cloud-vendor.example/article_409_271.html");

        // 设置标题
        setTitle("登录示例云");

        mRempwd.setChecked(userpwd.getBoolean("remember_password", false));

        mRempwd.setChecked(userpwd.getBoolean("auto_login", false));
        String username = userpwd.getString("username", "");
        mUser.setText(username);


        // The saved company code is set first; a stored user name of the form user@company
        // replaces both fields below.
        mFirmmun.setText(userpwd.getString("subname", ""));

        // Example: "alice@acme" splits into ["alice", "acme"], so the company field becomes "acme"
        // and the user field "alice"; "alice@" or "a@b@c" give one or three parts and leave the
        // fields as loaded.
        if (username != null && username.contains("@")) {
            String p[] = username.split("@");
            if (p.length == 2) {
                mFirmmun.setText(p[1]);
                mUser.setText(p[0]);
            }
        }

        if (!TextUtils.isEmpty(mFirmmun.getText().toString())
                && !TextUtils.isEmpty(mUser.getText().toString())) {
            // When company and user are already filled, focus goes straight to the password.
            mPwd.requestFocus();

        }
        // The saved password is filled in only when the checkbox ends up checked after the saved
        // flags are loaded above.
        if (mRempwd.isChecked()) {
            mPwd.setText(userpwd.getString("password", ""));
        }
        String v = SystemUtil.GetAppVersion(this);
        if (!TextUtils.isEmpty(v)) {
            version_text.setText(v);
        }

        SystemUtil.createmFile();

    }


    /**
     * Runs through handler after LoginThread finishes; it hides the progress shown by login()
     * before acting on the result.
     */
    public void LoginHandle() {
        hideProgress();
        if (mLoginData.getInt("id") == 200) {

            // Both flags take the same checkbox value, so SplashActivity signs in automatically on
            // its next start only when this box was checked.
            userpwd.edit().putBoolean("auto_login", mRempwd.isChecked()).commit();
            userpwd.edit().putBoolean("remember_password", mRempwd.isChecked()).commit();
            // When CheckUpload returns true, the user stays on this screen and the login button is
            // shown again instead of the main screen opening.
            boolean forceFetch = SystemUtil.CheckUpload(this);
            if (!forceFetch) {
                SystemUtil.PrintLog(1, "登录成功");
                MyApplication app = (MyApplication) getApplicationContext();
                app.setUser(mLoginData);
                MessageClient.init();
                Intent intent = new Intent(LoginFirmActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                mLogin.setVisibility(View.VISIBLE);
            }

        } else {
            SystemUtil.PrintLog(1, "登录失败");
            if (mLoginData.getString("remark") != null) {
            }

            // The server's "remark" is passed to LocaleUtil.TransWord together with the
            // "PASSWORD_ERROR" key, in the slot where login() passes literal message text.
            alertDialog(LocaleUtil.TransWord(this, "PASSWORD_ERROR", mLoginData.getString("remark")));

            mLogin.setVisibility(View.VISIBLE);
        }

    }

    public class LoginThread extends Thread {

        @Override
        public void run() {
            // The fields are read again on this thread rather than taken from login().
            String subname = mFirmmun.getText().toString().trim();
            String user = mUser.getText().toString().trim();
            String pwd = mPwd.getText().toString().trim();
            mLoginData = AppAction.login(LoginFirmActivity.this, subname, user,
                    pwd);
            // Posting to handler makes LoginHandle, which changes views, run outside this worker
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoginHandle();
                }
            });

        }

    }


    /**
     * A login starts only when company, user and password are all non-empty after trimming; input
     * of only spaces counts as empty and shows the EMPTY_PASSWORD message.
     */
    private void login() {
        String subname = mFirmmun.getText().toString().trim();
        String user = mUser.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        if (!TextUtils.isEmpty(subname) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {

            showProgress();
            SystemUtil.PrintLog(1, "登录线程启动");

            new LoginThread().start();

        } else {

            alertDialog(LocaleUtil.TransWord(this, "EMPTY_PASSWORD", "账号或密码不能为空 "));

        }
    }

    private void showSetting() {
        Intent intent = new Intent(LoginFirmActivity.this, ConfigActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == getTitleBar().getLeftButton()) {
            finish();
        } else if (v == btnSetting) {
            showSetting();
        } else if (v == mLogin) {
            login();
        } else if (v == mUserAgreement) {
            // Opens the agreement article held in pageUri.
            pageUri.urlStart(this);


        } else if (v == mUserAgreementImg) {
            // Disabling the button and making it unclickable keeps login() from running while the
            // agreement is unticked; the grey background and grey text show that state.
            userAgree = !userAgree;
            if (userAgree) {
                mLogin.setEnabled(true);
                mLogin.setClickable(true);
                mUserAgreement.setTextColor(getResources().getColor(R.color.black));
                mLogin.setBackgroundResource(R.drawable.login_button);
                mUserAgreementImg.setImageResource(R.drawable.picker_checked);
            } else {
                mLogin.setEnabled(false);
                mLogin.setClickable(false);
                mUserAgreement.setTextColor(getResources().getColor(R.color.light_gray));
                mLogin.setBackgroundResource(R.drawable.login_button_gray);
                mUserAgreementImg.setImageResource(R.drawable.picker_unchecked);
            }

        } else if (v == version_layout) {
            // 三连击版本号切换设置按钮的显示
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            // The copy above drops the oldest tap and this line appends the newest. Example: taps
            // at 1000, 1200 and 1400 ms give [1000, 1200, 1400]; 1000 is at least 1400 − 500 =
            // 900, so the settings button is toggled.
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                if (btnSetting.getVisibility() != View.VISIBLE) {
                    btnSetting.setVisibility(View.VISIBLE);
                } else {
                    btnSetting.setVisibility(View.GONE);
                }
            }

        }
    }

    private long[] mHits;
    /**
     * Holds "longitude,latitude,address" from the last location that had a non-empty address, and
     * is also saved under "gps_address".
     */
    private String gps_address;


    /**
     * Created with the activity and passed to startLocation in initData; results whose address is
     * empty are ignored.
     */
    LocationService.OnLocationComplete onLocationComplete = new LocationService.OnLocationComplete() {

        @Override
        public void locationComplete(BaseLocation bdLocation) {
            if (!TextUtils.isEmpty(bdLocation.getAddress())) {
                gps_address = bdLocation.getLongitude() + ","
                        + bdLocation.getLatitude() + ","
                        + bdLocation.getAddress();
                // The callback can arrive before initData assigns userpwd, so the preferences are
                // fetched here when needed.
                if (userpwd == null) {
                    userpwd = getSharedPreferences(
                            "userpwd", Context.MODE_PRIVATE);
                }
                if (userpwd != null) {
                    userpwd.edit().putString("gps_address", gps_address).commit();
                }

            }

        }
    };


}
