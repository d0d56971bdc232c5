/*
 * Splash screen that waits two seconds and then routes the user based on flags read once in
 * onCreate from the "userpwd" preferences. With "auto_login" set, it logs in on a background
 * thread using the saved firm, username and password. A reply id of 200 stores the user and opens
 * the main activity, and any other reply opens LoginActivity. Without auto-login, the first launch
 * clears "first_install" and opens WelcomeActivity, and later launches open LoginActivity.
 */
package cloud.melvono.page.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.widget.ImageView;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;
import cloud.melvono.xui.page.BasePage;

public class SplashActivity extends BasePage {
    private ImageView backgroudIv;
    /**
     * Created during activity construction on the main thread, so posted runnables run on the main
     * thread.
     */
    private Handler handler = new Handler();
    private SharedPreferences userpwd;//文件操作
    private CloudJsonObject mLoginData;
    /**
     * A missing "first_install" key counts as a first launch.
     */
    private boolean firstInstall = true;
    private boolean autoLogin = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalsh_activity);
        userpwd = getSharedPreferences("userpwd", BaseApplication.self.MODE_PRIVATE);
        firstInstall = userpwd.getBoolean("first_install", true);
        autoLogin = userpwd.getBoolean("auto_login", false);
        delayToActivity();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 closes the splash screen.
        if (requestCode == 1) {
            finish();
        }
    }

    public void loginHandler() {
        // 200 means success. Any other id sends the user to the manual login screen.
        int id = mLoginData.getInt("id");
        if (id == 200) {
            BaseApplication app = (BaseApplication) getApplicationContext();
            app.setUser(mLoginData);
            Intent intent = new Intent(this, BaseApplication.self.getMainActivity());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void delayToActivity() {
        // The 2000 ms delay is how long the splash stays visible before routing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (autoLogin) { //自动登录
                    new LoginThread().start();
                } else {
                    if (firstInstall) {//第一次安装
                        // The flag is cleared before WelcomeActivity opens, so it appears only
                        // once.
                        userpwd.edit().putBoolean("first_install", false).commit();
                        Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Only the manual branches finish here. In the auto-login branch, loginHandler
                    // finishes the splash after the reply arrives.
                    finish();
                }
            }

        }, 2000);
    }

    /**
     * 线程登录
     */
    public class LoginThread extends Thread {

        @Override
        public void run() {
            // These are the keys LoginActivity fills its form from. Any missing key is sent as an
            // empty string.
            String subName = userpwd.getString("subname", "");
            String userName = userpwd.getString("username", "");
            String userPwd = userpwd.getString("password", "");
            mLoginData = AppAction.login(SplashActivity.this, subName, userName, userPwd);
            // Posting back lets loginHandler start activities on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginHandler();
                }
            });
        }
    }
}
