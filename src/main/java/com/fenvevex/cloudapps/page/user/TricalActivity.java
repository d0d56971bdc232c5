/*
 * Runs the trial sign-in screen, where a phone number gets an SMS code and that code is traded for
 * a trial account that is then logged in. The code-request button sends op "Code" with the number,
 * and the login button sends op "GetExperienceAccount" with the entered code. On success, the
 * returned company, login name and password go to AppAction.login on a worker thread, and the
 * result comes back to the UI thread. There it is stored on MyApplication before MainActivity
 * opens. The button label can also run a countdown: a Timer thread posts ticks to the main-thread
 * handler.
 */
package com.fenvevex.cloudapps.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.page.MainActivity;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TricalActivity extends Activity {

    private EditText phone_number;
    private EditText verfity_code;
    private Button trial_getcode;
    private Button trial_login;
    private String code_really = null;
    private Button btn_back;
    private TextView resend_code;
    /**
     * Only one countdown timer is kept; updateTime cancels any previous one before replacing it,
     * so two timers never tick the shared count at once.
     */
    private Timer timer;
    private Handler handler;
    private Thread updatethread;
    /**
     * Seconds left in the countdown, written by the timer thread and read only there before being
     * copied into a message.
     */
    int count = 0;
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trical);
        Initviews();
        setListener();
        // 17: countdown tick, 18: countdown finished
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The tick carries the remaining seconds as msg.obj, an Integer, shown as the
                // button label.
                if(msg.what==17){
                    trial_getcode.setText(msg.obj.toString());
                }
                // The finish message restores the button label and stops the timer so no further
                // ticks arrive.
                if(msg.what==18){
                    trial_getcode.setText("获取验证码");
                    if(timer!=null){
                        timer.cancel();
                    }
                }
            }
        };
    }

    private void Initviews() {
        btn_back = (Button)findViewById(R.id.btn_back);
        trial_login = (Button)findViewById(R.id.trail_login);
        trial_getcode = (Button)findViewById(R.id.trial_getcode);
        phone_number = (EditText)findViewById(R.id.trail_number);
        verfity_code = (EditText)findViewById(R.id.trail_vercode);
        progressBar = (RelativeLayout) findViewById(R.id.prg_waiting);
        resend_code= (TextView) findViewById(R.id.resend_code);
    }

    private void setListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resend_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        trial_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before validation so repeat taps can't fire duplicate SMS
                // requests; every exit path below re-enables it and hides the spinner.
                progressBar.setVisibility(View.VISIBLE);
                trial_getcode.setClickable(false);
                final String number = phone_number.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(TricalActivity.this, "电话号码不能为空", 3000).show();
                    progressBar.setVisibility(View.GONE);
                    trial_getcode.setClickable(true);
                } else {
                    // Only the length is checked: any 11-character trimmed entry is sent, so
                    // "1380000000" (10 characters) is rejected here while 11 letters would pass.
                    if (number.length() != 11) {
                        Toast.makeText(TricalActivity.this, "电话号码不合法", 3000).show();
                        progressBar.setVisibility(View.GONE);
                        trial_getcode.setClickable(true);
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("op", "Code");
                        params.put("_type", "json");
                        params.put("mobile",number);
                        AppAction.getOpenJSONObject(TricalActivity.this, params, new HttpRequest.OnHttpResponse() {
                            @Override
                            public void httpResponse(CloudJsonObject response) {
                                // The spinner and button are reset before the status is read, so
                                // they recover on both success and failure.
                                progressBar.setVisibility(View.GONE);
                                trial_getcode.setClickable(true);
                                // A response id of 200 means the SMS was sent; any other id shows
                                // the server's "remark" text instead.
                                if(response.getInt("id")==200){
                                    trial_getcode.setText("已发送");
                                    Toast.makeText(TricalActivity.this, "请注意查收短信", 3000).show();
                                }else{
                                    Toast.makeText(TricalActivity.this,response.getString("remark"),3000).show();
                                }
                            }
                        });
                    }
                }
            }
        });
        trial_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ver_code = verfity_code.getText().toString().trim();
                // Entering login resets the code button's label, clearing the "sent" text set
                // after a successful SMS request.
                trial_getcode.setText("获取验证码");
                progressBar.setVisibility(View.VISIBLE);
                trial_login.setClickable(false);
                // An empty code never reaches the server; the spinner and button are restored at
                // once.
                if (TextUtils.isEmpty(ver_code)) {
                    Toast.makeText(TricalActivity.this, "请输入验证码", 3000).show();
                    progressBar.setVisibility(View.GONE);
                    trial_login.setClickable(true);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("op", "GetExperienceAccount");
                    params.put("_type", "json");
                    // Only the code is sent, not the phone number, so the server must match the
                    // account from the code alone.
                    params.put("code",ver_code);
                    AppAction.getOpenJSONObject(TricalActivity.this, params, new HttpRequest.OnHttpResponse() {
                        @Override
                        public void httpResponse(CloudJsonObject response) {
                            progressBar.setVisibility(View.GONE);
                            trial_login.setClickable(true);
                            if(response.getInt("id")==200){
                                // The trial account comes back inside a nested "params" object
                                // holding the three values AppAction.login needs.
                                final String subcompany_name=response.getJSONObject("params").getString("subcompany_name");
                                final String login_name=response.getJSONObject("params").getString("login_name");
                                final String password=response.getJSONObject("params").getString("password");
                                // the login goes to the network, so it runs off the main thread
                                new Thread() {
                                    public void run() {
                                        final CloudJsonObject mLoginData = AppAction.login(TricalActivity.this, subcompany_name, login_name, password);
                                        // The UI-changing result handling is posted back to the
                                        // main thread, because views can't be touched from the
                                        // worker thread.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if(mLoginData.getInt("id")==200){
                                                    progressBar.setVisibility(View.GONE);
                                                    trial_login.setClickable(true);
                                                    // finish() only marks the activity to close, so the
                                                    // user is still stored and MainActivity is still
                                                    // started afterwards in this same run.
                                                    finish();
                                                    MyApplication app = (MyApplication)getApplicationContext();
                                                    app.setUser(mLoginData);
                                                    Intent intent = new Intent(TricalActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                }else{
                                                    Toast.makeText(TricalActivity.this,mLoginData.getString("remark"),1500).show();
                                                    progressBar.setVisibility(View.GONE);
                                                    trial_login.setClickable(true);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }else{
                                Toast.makeText(TricalActivity.this,response.getString("remark"),3000).show();
                                progressBar.setVisibility(View.GONE);
                                trial_login.setClickable(true);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Counts down from 58 to 1 on the code button, once a second, then restores the label: count
     * starts at 59 and each tick decrements it first.
     */
    public void updateTime(){
            count=59;
            if(timer!=null){
               timer.cancel();
            }
            timer= new Timer();
            // The delay of 0 makes the first tick immediate, showing 58. At 1000 ms intervals, 1
            // shows about 57 s later, and the tick that brings count to 0 sends message 18
            // instead.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    count=count -1;
                    Message msg=new Message();
                    if(count>0){
                        msg.what=17;
                        msg.obj=count;
                        handler.sendMessage(msg);
                    }else{
                        msg.what=18;
                        handler.sendMessage(msg);
                    }
                }
            },0,1000);
    }
}
