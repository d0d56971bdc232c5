/*
 * Confirms a scanned login. The scan_result extra is sent as the content parameter of an
 * AuthenticationLogin request when the user taps the bottom button. The server's remark is toasted
 * and the page finishes once the reply arrives, and cancel finishes without sending a request.
 */
package cloud.melvono.xui.page;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.xui.R;
import cloud.melvono.xui.widget.button.BottomButton;

import java.util.HashMap;
import java.util.Map;

public class ScanLoginAcitvity extends BasePage implements View.OnClickListener {
    private View customeView;
    private BottomButton mLogin;
    private TextView mTitlt;
    private LinearLayout ll_button;
    private TextView mCancel;
    private String scan_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, then appended to BasePage's custom container.
        customeView = View.inflate(getApplicationContext(), R.layout.scanlogin_activity, null);
        LinearLayout viewCustom = getCustomView();
        viewCustom.addView(customeView);
        // Raw scan content; the log line below records only that it arrived, not its value.
        scan_result = getIntent().getStringExtra("scan_result");
        Log.d("scan", "scan result received");
        // initView must run first, because initEvent attaches listeners to mLogin, which initView
        // creates.
        initView();
        initEvent();
    }

    private void initEvent() {
        mLogin.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void initView() {
        ll_button = (LinearLayout) customeView.findViewById(R.id.ll_button);
        mCancel = (TextView) customeView.findViewById(R.id.scanlogin_cancel);
        mTitlt = getTitleBar().getLabTitle();
        mTitlt.setText("授权登录");

        // The button is built in code and appended to ll_button from the inflated layout.
        mLogin = new BottomButton(this, "授权登录");
        mLogin.setBackgroundResource(R.drawable.bottombutton_blue_style);
        mLogin.setTextSize(16);
        ll_button.addView(mLogin);
    }

    @Override
    public void onClick(View v) {
        // Matched by view identity against the two views that have this listener.
        if (v == mLogin) {
            authenticationLogin();
        } else if (v == mCancel) {
            finish();
        }
    }

    private void authenticationLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("content", scan_result);
        // The callback toasts the server's remark and finishes the page, whatever the reply says.
        AppAction.getJSONObject(this, "AuthenticationLogin", params, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject response) {
                Toast.makeText(ScanLoginAcitvity.this, response.getString("remark"), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
