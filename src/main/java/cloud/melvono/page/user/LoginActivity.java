/*
 * Login screen that inflates its form into the BasePage custom view and fills it from the private
 * "userpwd" preferences. On start it requests a permission and begins location updates. The login
 * button checks that the firm, user and password fields are not empty and shows progress. It then
 * starts LoginThread, which calls AppAction.login off the main thread, stores the reply in
 * mLoginData and posts LoginHandle through handler. LoginHandle either saves the user and opens
 * the main activity, or shows an error and restores the login button. Tapping the version label
 * three times quickly toggles the server settings button. The agreement checkbox image enables or
 * disables login.
 */
package cloud.melvono.page.user;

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
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.api.service.LocationService;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.page.R;
import cloud.melvono.page.setting.ConfigActivity;
import cloud.melvono.page.util.VersionUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.entity.PageUri;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.widget.button.TopButton;

public class LoginActivity extends BasePage implements View.OnClickListener {
    private EditText mFirmmun, mUser, mPwd;
    private CheckBox mRempwd;
    private Button btnLogin;
    private TopButton btnSetting;
    private CloudJsonObject mLoginData;
    private TextView mUserAgreement, version_text;
    private ImageView mUserAgreementImg;
    private LinearLayout version_layout;
    /**
     * This starts as true, so the login button is usable until the agreement image is tapped. Each
     * tap flips the value.
     */
    private boolean userAgree = true;
    private PageUri pageUri;
    /**
     * Holds the uptime of the last three taps on the version label, with the oldest at index 0.
     */
    private long[] mHits;
    /**
     * Set by the location callback as "longitude,latitude,address" and also saved under
     * "gps_address".
     */
    private String gps_address;   //经纬度及地址
    private SharedPreferences userpwd;//文件操作
    /**
     * Read from the "server_config" preference. When it is true, the settings button is shown from
     * the start.
     */
    boolean settingEnable = false;//是否开放服务器设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        initData();
        // When the activity is opened with the "exception" extra set to true, a toast is shown and
        // the left title button is hidden. That leaves no cancel button on this screen.
        boolean exception = getIntent().getBooleanExtra("exception", false);
        if (exception) {
            Toast.makeText(this, "你访问的页面出现错误", Toast.LENGTH_SHORT).show();
            getTitleBar().getLeftButton().setVisibility(View.GONE);
        }
    }

    private void initView() {
        View loginView = View.inflate(getApplicationContext(), R.layout.login_firm, null);
        LinearLayout viewCustom = getCustomView();
        viewCustom.addView(loginView);
        // Clearing the drawables and setting text turns the left title button into a plain "取消"
        // button. Tapping it finishes the activity.
        getTitleBar().getLeftButton().setCompoundDrawables(null, null, null, null);
        getTitleBar().getLeftButton().setText("取消");

        btnSetting = new TopButton(this);
        btnSetting.setIcon(R.drawable.btn_setting);
        // Hidden by default. It becomes visible through "server_config" or through the triple tap
        // on the version label.
        btnSetting.setVisibility(View.GONE);
        getTitleBar().addButton(btnSetting);

        mUserAgreement = (TextView) findViewById(R.id.user_agreement);
        // The underline flag makes the agreement text look like a link. Tapping it opens pageUri.
        mUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mUserAgreementImg = (ImageView) findViewById(R.id.user_agreement_check);
        mFirmmun = (EditText) findViewById(R.id.login_et_firm);
        mUser = (EditText) findViewById(R.id.login_et_user);
        mPwd = (EditText) findViewById(R.id.login_et_pwd);
        mRempwd = (CheckBox) findViewById(R.id.login_cb_rempwd);
        btnLogin = (Button) findViewById(R.id.login_firm_login);
        version_text = (TextView) findViewById(R.id.version_text);
        version_layout = (LinearLayout) findViewById(R.id.version_layout);
    }

    private void initEvent() {
        btnLogin.setOnClickListener(this);
        mUserAgreement.setOnClickListener(this);
        mUserAgreementImg.setOnClickListener(this);
        getTitleBar().getLeftButton().setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        version_layout.setOnClickListener(this);
    }

    private void initData() {
        // result and ask are fields this class does not declare. When the permission is refused,
        // DialogActivity is opened with a title and the text held in permission.
        result = new AskPermissionUtil.PermissionCheck() {
            @Override
            public void setComplete(boolean isGrant, int requestCode) {
                //回调
                SystemUtil.myLog("回调LoginActivity");
                if (!isGrant) {
                    Intent intent = new Intent(LoginActivity.this, DialogActivity.class);
                    intent.putExtra("title", "权限提醒").putExtra("content", permission);
                    startActivity(intent);
                }
            }
        };
        ask = new AskPermissionUtil(this, result);
        // Request code 1 is passed to AskPermissionUtil.
        ask.requestSinglePermission(1);

        // Location starts before userpwd is assigned a few lines below. That is why the callback
        // fetches the preferences itself when userpwd is still null.
        BaseApplication.self.startLocation(onLocationComplete);

        // Three slots means three taps are needed to toggle the settings button.
        mHits = new long[3];
        userpwd = getSharedPreferences("userpwd", BaseApplication.self.MODE_PRIVATE);
        settingEnable = userpwd.getBoolean("server_config", false);
        if (settingEnable) {
            btnSetting.setVisibility(View.VISIBLE);
        }
        pageUri = new PageUri("web://http://www.vendor.example/article_409_271.html");
        setTitle("登录" + getResources().getString(R.string.app_name));

        // Both reads set the same checkbox. The later "auto_login" read replaces this value, so
        // the box shows the auto-login flag.
        mRempwd.setChecked(userpwd.getBoolean("remember_password", false));

        mRempwd.setChecked(userpwd.getBoolean("auto_login", false));

        String username = userpwd.getString("username", "");
        mUser.setText(username);
        mFirmmun.setText(userpwd.getString("subname", ""));
        // A username stored as "user@firm" is split into its two parts. For example, "alice@acme"
        // fills the firm field with "acme" and the user field with "alice". "a@b@c" splits into
        // three parts, so the stored text is left as it is.
        if (username != null) {
            if (username.contains("@")) {
                String[] p = username.split("@");
                if (p.length == 2) {
                    mFirmmun.setText(p[1]);
                    mUser.setText(p[0]);
                }
            }
        }
        // Focus jumps to the password field only when both the firm and user fields are already
        // filled.
        if (!TextUtils.isEmpty(mFirmmun.getText().toString()) && !TextUtils.isEmpty(mUser.getText().toString())) {
            mPwd.requestFocus();
        }
        // The saved password is restored only when the checkbox, which reflects "auto_login", is
        // checked.
        if (mRempwd.isChecked()) {
            mPwd.setText(userpwd.getString("password", ""));
        }

        /* 获取应用版本号 */
        String appVersion = SystemUtil.GetAppVersion(this);
        if (!TextUtils.isEmpty(appVersion)) {
            version_text.setText(appVersion);
        }


        SystemUtil.createmFile();
    }

    /**
     * 定位回调
     */
    LocationService.OnLocationComplete onLocationComplete = new LocationService.OnLocationComplete() {
        @Override
        public void locationComplete(BaseLocation location) {
            // Nothing is stored when the address is empty. A fix at longitude 116.4 and latitude
            // 39.9 is stored as "116.4,39.9," followed by the address.
            if (!TextUtils.isEmpty(location.getAddress())) {
                gps_address = location.getLongitude() + "," + location.getLatitude() + "," + location.getAddress();
                if (userpwd == null) {
                    userpwd = getSharedPreferences("userpwd", BaseApplication.self.MODE_PRIVATE);
                }
                if (userpwd != null) {
                    userpwd.edit().putString("gps_address", gps_address).commit();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity against each registered view. The order of
        // checks does not matter because the views are distinct.
        if (v == getTitleBar().getLeftButton()) {
            finish();
        } else if (v == btnSetting) {
            showSetting();
        } else if (v == btnLogin) {
            login();
        } else if (v == mUserAgreement) {
            pageUri.urlStart(this);
        } else if (v == mUserAgreementImg) {
            // Disabling the button sets both enabled and clickable to false and greys it out.
            // Re-enabling restores the drawable background and the checked image.
            userAgree = !userAgree;
            if (userAgree) {
                btnLogin.setEnabled(true);
                btnLogin.setClickable(true);
                mUserAgreement.setTextColor(getResources().getColor(R.color.black));
                btnLogin.setBackgroundResource(R.drawable.login_button);
                mUserAgreementImg.setImageResource(R.drawable.picker_checked);
            } else {
                btnLogin.setEnabled(false);
                btnLogin.setClickable(false);
                mUserAgreement.setTextColor(getResources().getColor(R.color.light_gray));
                btnLogin.setBackgroundResource(R.color.dark_gray);
                mUserAgreementImg.setImageResource(R.drawable.picker_unchecked);
            }
        } else if (v == version_layout) {
            // 500毫秒内连续点击三次，切换服务器设置按钮的显示
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            // After the shift, mHits[0] holds the time of the tap two taps earlier. For taps at
            // 1000, 1200 and 1400 ms, the array is [1000, 1200, 1400], and 1000 >= 1400 - 500, so
            // the button toggles. The array starts at zeros, so the first taps only pass when
            // uptime is below 500 ms.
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

    /**
     * 登录
     */
    public void LoginHandle() {
        // This runs from the runnable LoginThread posts, after mLoginData is set. Progress is
        // hidden on every path, and an id of 200 means the login succeeded.
        hideProgress();
        int id = mLoginData.getInt("id");
        if (id == 200) {
            // Both flags take the checkbox state. SplashActivity reads "auto_login" on the next
            // launch to decide whether to log in without this screen.
            userpwd.edit().putBoolean("auto_login", mRempwd.isChecked()).commit();
            userpwd.edit().putBoolean("remember_password", mRempwd.isChecked()).commit();
            // When CheckUpload returns true, the user is not saved or taken to the main activity.
            // The login button is shown again instead.
            if (!VersionUtil.CheckUpload(this)) {
                SystemUtil.PrintLog(1, "登录成功");
                BaseApplication app = (BaseApplication) getApplicationContext();
                app.setUser(mLoginData);
                Intent intent = new Intent(this, BaseApplication.self.getMainActivity());
                startActivity(intent);
                finish();
            } else {
                btnLogin.setVisibility(View.VISIBLE);
            }
        } else {
            SystemUtil.PrintLog(1, "登录失败");
            // remark is passed with the "PASSWORD_ERROR" key to LocaleUtil.TransWord, and the
            // returned text is shown in a dialog. When remark is null, no dialog appears but the
            // button is still restored.
            if (mLoginData.getString("remark") != null) {
                alertDialog(LocaleUtil.TransWord(this, "PASSWORD_ERROR", mLoginData.getString("remark")));
            }
            btnLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 登录
     */
    private void login() {
        /*获取输入的账户密码等信息*/
        String subname = mFirmmun.getText().toString().trim();//单位名
        String user = mUser.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();

        // All three fields are trimmed first, so a password made only of spaces counts as empty
        // and blocks the login.
        if (TextUtils.isEmpty(subname) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, LocaleUtil.TransWord(this, "EMPTY_PASSWORD", "账号或密码不能为空 "), Toast.LENGTH_SHORT).show();
        } else {
            // Progress shown here is hidden in LoginHandle once the thread posts its result.
            showProgress();
            SystemUtil.PrintLog(1, "登录线程启动");
            new LoginThread().start();
        }
    }

    /**
     * 线程登录
     */
    public class LoginThread extends Thread {

        @Override
        public void run() {
            //获取输入
            String subname = mFirmmun.getText().toString().trim();//单位名
            String user = mUser.getText().toString().trim();
            String pwd = mPwd.getText().toString().trim();
            // The network call runs on this worker thread. The fields are read again here rather
            // than passed in from login.
            mLoginData = AppAction.login(LoginActivity.this, subname, user, pwd);
            // The result is handed to handler so that LoginHandle, which changes views, runs on
            // that handler's thread instead of this one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoginHandle();
                }
            });
        }
    }

    /**
     * 服务器配置
     */
    private void showSetting() {
        // Opens the server configuration screen. This activity stays underneath it.
        Intent intent = new Intent(this, ConfigActivity.class);
        startActivity(intent);
    }

}
