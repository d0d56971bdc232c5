/*
 * Shows the user agreement page in a WebView and records the user's choice. Tapping agree stores
 * "agreement" as true in the private "userpwd" preferences and closes the screen. Tapping reject
 * opens a confirmation dialog. Confirming sends the user to the home screen and then calls
 * ExitApplication to exit. Session cookies are cleared before the page is loaded.
 */
package cloud.melvono.page.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.page.R;
import cloud.melvono.page.util.ExitApplication;
import cloud.melvono.xui.page.BasePage;

public class AgreementActivity extends BasePage {
    WebView webview;
    BaseApplication app;
    Button btn_agree, btn_reject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        app = (BaseApplication) getApplicationContext();
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_reject = (Button) findViewById(R.id.btn_reject);

        //首先清除cookie
        CookieSyncManager.createInstance(this);
        // removeSessionCookie drops cookies that have no expiry, so the agreement page opens
        // without an earlier browser session. The CookieSyncManager instance created just above is
        // needed on older Android releases before CookieManager is used.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();

        webview = (WebView) findViewById(R.id.webView1);
        // JavaScript is switched on so the agreement page can run its own scripts.
        webview.getSettings().setJavaScriptEnabled(true);

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same "userpwd" file that LoginActivity and SplashActivity read.
                // commit writes it synchronously, so the flag is saved before finish closes the
                // screen.
                SharedPreferences userpwd = getSharedPreferences("userpwd", BaseApplication.self.MODE_PRIVATE);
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
                            public void onClick(DialogInterface dialog, int which) {
                                // The home intent moves the user to the launcher before
                                // ExitApplication's exit is called. FLAG_ACTIVITY_NEW_TASK starts
                                // the launcher in its own task rather than this app's task.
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
        // The full page address is built by CloudUtil.GetURL from the relative path. It is printed
        // to standard output before loading.
        String url = CloudUtil.GetURL(this, "metro/agreement.jsp?");
        System.out.println("url=" + url);
        webview.loadUrl(url);
    }

}
