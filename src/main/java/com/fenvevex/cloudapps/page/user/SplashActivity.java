/*
 * Splash screen that decides where the app starts. onCreate starts the push SDK, reads
 * "first_install" and "auto_login" from the "userpwd" preferences, and then delayToActivity waits
 * 2000 ms. With auto-login on, LoginThread signs in with the stored company, user and password and
 * posts loginHandler, which opens MainActivity on success or LoginFirmActivity otherwise. With
 * auto-login off, the first run goes to WelcomeActivity and later runs go to LoginFirmActivity.
 */
package com.fenvevex.cloudapps.page.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.im.MessageClient;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.apps.BaseActivity;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.page.home.MainActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;

/**
 * 欢迎页
 *
 */
public class SplashActivity extends BaseActivity {

    private ImageView backgroudIv;
    private Handler handler = new Handler();
    private SharedPreferences userpwd;
    /**
     * Defaults to true, so a missing key counts as a first run.
     */
    private boolean firstInstall = true;
    private boolean autoLogin = false;

    private CloudJsonObject mLoginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spalsh_activity);

        // 初始化推送服务
        PushManager.getInstance().initialize(getApplicationContext());

        userpwd = getSharedPreferences("userpwd",
                Context.MODE_PRIVATE);
        firstInstall = userpwd.getBoolean("first_install", true);
        autoLogin = userpwd.getBoolean("auto_login", false);

        delayToActivity();

    }


    public void loginHandler() {

        // Success means id 200, the same check LoginFirmActivity uses; the user is stored in
        // MyApplication before MessageClient.init runs and MainActivity starts.
        if (mLoginData.getInt("id") == 200) {
            MyApplication app = (MyApplication) getApplicationContext();
            app.setUser(mLoginData);
            MessageClient.init();
            Intent intent = new Intent(
                    SplashActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(
                    SplashActivity.this, LoginFirmActivity.class);
            startActivity(intent);
        }
        // Finishing after either branch keeps the splash screen out of the back stack.
        finish();
    }

    private void delayToActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // The auto-login path doesn't finish here; loginHandler does that once the result
                // arrives.
                if (autoLogin) {
                    new LoginThread().start();
                } else {
                    if (firstInstall) {

                        // Clearing the flag before leaving means the welcome screen appears only
                        // on the first run.
                        userpwd.edit().putBoolean("first_install", false).commit();

                        Intent intent = new Intent(
                                SplashActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(
                                SplashActivity.this, LoginFirmActivity.class);
                        startActivity(intent);
                    }

                    finish();

                }
            }
        }, 2000);
    }

    public class LoginThread extends Thread {

        @Override
        public void run() {
            String subName = userpwd.getString("subname", "");
            String userName = userpwd.getString("username", "");
            String userPwd = userpwd.getString("password", "");

            // Runs the login on this worker thread; the result is stored in mLoginData before
            // loginHandler is posted to handler, which was created on the main thread with the
            // activity.
            mLoginData = AppAction.login(SplashActivity.this, subName, userName, userPwd);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginHandler();
                }
            });

        }

    }
}
