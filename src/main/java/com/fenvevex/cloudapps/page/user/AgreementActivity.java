/*
 * Shows the user agreement page in a WebView and records the user's answer. onCreate clears
 * session cookies, turns on JavaScript, wires the two buttons and then loads the page whose
 * address CloudUtil.GetURL builds from a relative path. Agreeing stores "agreement" as true in the
 * private "userpwd" preferences and closes the screen. Rejecting asks for confirmation first; if
 * confirmed, it sends the user to the home screen and ends the application through
 * ExitApplication.
 */
package com.fenvevex.cloudapps.page.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.apps.BaseActivity;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.util.ExitApplication;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {
    /**
     * Loaded with the agreement page at the end of onCreate; JavaScript is enabled on its settings
     * first so scripts in the page can run.
     */
    WebView webview;
    MyApplication app;
    Button btn_agree;
    Button btn_reject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        app = (MyApplication) getApplicationContext();

        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_reject = (Button) findViewById(R.id.btn_reject);

        // The sync manager is created before CookieManager is used, and removing session cookies
        // means the page is requested without cookies left from an earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        webview = (WebView) findViewById(R.id.webView1);
        WebSettings websettings = webview.getSettings();
        websettings.setJavaScriptEnabled(true);

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences userpwd = getSharedPreferences("userpwd",
                        Context.MODE_PRIVATE);
                // commit() writes synchronously, so the flag is stored before finish() returns to
                // the previous screen.
                userpwd.edit().putBoolean("agreement", true).commit();
                finish();
            }
        });

        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AgreementActivity.this)
                        .setMessage("拒绝接受用户协议将退出系统")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting the launcher's home intent in a new task moves the app
                                // out of view before ExitApplication closes its activities;
                                // choosing the negative button only dismisses the dialog.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                ExitApplication.getInstance().exit();
                            }
                        })
                        .setNegativeButton("取消", null).show();

            }
        });
        String url = CloudUtil.GetURL(this, "metro/agreement.jsp?");
        System.out.println("url=" + url);
        webview.loadUrl(url);

    }


}
