/*
 * Confirms a QR-code authorization login. onCreate takes the scanned text from the "scan_result"
 * extra and shows the layout under the title "授权登录". The login button sends that text as the
 * "content" parameter of an "AuthenticationLogin" request through AppAction.getJSONObject, and the
 * cancel text closes the screen.
 */
package com.fenvevex.cloudapps.page.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫扫码授权登录界面
 */
public class ScanLoginAcitvity extends BasePage implements View.OnClickListener {

    private Button mLogin;
    private TextView mCancel;
    private View customeView;
    private TextView mTitlt;


    /**
     * Sent to the server unchanged; this screen never parses it.
     */
    private String scan_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated separately and added to BasePage's custom area, which is why
        // initView looks its buttons up on customeView.
        customeView = View.inflate(getApplicationContext(), R.layout.scanlogin_activity, null);
        LinearLayout viewCustom = getCustomView();
        viewCustom.addView(customeView);
        scan_result = this.getIntent().getStringExtra("scan_result");
        Log.d("scan", scan_result);
        initView();
        initEvent();
    }

    private void initEvent() {
        mLogin.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void initView() {
        mLogin = (Button) customeView.findViewById(R.id.scanlogin_login);
        mCancel = (TextView) customeView.findViewById(R.id.scanlogin_cancel);
        mTitlt = getTitleBar().getLabTitle();
        mTitlt.setText("授权登录");
    }

    @Override
    public void onClick(View v) {
        if (v == mLogin) {
            authenticationLogin();
        } else if (v == mCancel) {
            finish();
        }
    }

    private void authenticationLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", scan_result);
        // The response handler shows the server's "remark" and then closes the screen without
        // checking the result id, so the screen closes after a failed authorization as well.
        AppAction.getJSONObject(this, "AuthenticationLogin", params, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject jobj) {
                Toast.makeText(ScanLoginAcitvity.this, jobj.getString("remark"), 1500).show();
                finish();
            }
        });
    }

}
