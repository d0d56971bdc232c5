/*
 * Shows the first-run welcome pager and then sends the user either to login or straight to
 * MainActivity. onCreate builds one full-screen image page per drawable. In the "cloud" deployment
 * it wires page dots and the login, trial and register buttons; any other deployment jumps
 * directly to the firm login screen. Each onResume clears temp files and checks connectivity. With
 * no network, a dialog offers Wi-Fi settings or offline mode. With a network, a background thread
 * tries auto-login from the saved "userpwd" preferences. The "read_welcome" flag, set by
 * StartLogin, decides whether auto-login is attempted at all.
 */
package com.fenvevex.cloudapps.page.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.page.home.MainActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.LocaleUtil;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.widget.cell.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    /**
     * The length of this array sets the number of pages, dots and the last-page test, so the dot
     * layout must have at least this many ImageView children.
     */
    private static final int[] mPicData=new int[]{R.drawable.welcome0,R.drawable.welcome1,R.drawable.welcome2,R.drawable.welcome3};
    private ViewPager mViewpage;
    private RelativeLayout mViewToolbar;
    private List<View> mViewpageData;
    private ViewPagerAdapter adapter;
    private ImageView [] dots;
    /**
     * Index of the page whose dot is currently disabled; setCurDot relies on it to re-enable the
     * old dot.
     */
    private int currentIndex;
    private Button btnTrial;
    ProgressDialog pBar;
    MyApplication app;
    Integer temp;
    String apkname;
    /**
     * Read from a string resource; only the exact value "cloud" shows the full welcome with dots
     * and buttons.
     */
    private String deployment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        app = (MyApplication)getApplicationContext();
        initView();
        initData();
    }


    /**
     * Runs the button-text translation on a new thread instead of the caller's.
     */
    public void InitLocaleInThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitLocale();
            }
        }).start();
    }

    private void initView(){
        mViewToolbar=(RelativeLayout) findViewById(R.id.toolbar);
        mViewpage=(ViewPager) findViewById(R.id.viewpager);
    }

    private void initData(){
        deployment=getResources().getString(R.string.deployment);
        mViewpageData=new ArrayList<View>();
        LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < mPicData.length; i++) {
            ImageView iv=new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(mPicData[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mViewpageData.add(iv);
        }
        adapter=new ViewPagerAdapter(mViewpageData);
        mViewpage.setAdapter(adapter);
        if ("cloud".equals(deployment)){
            initDots();
            InitEvent();
        }else{
            // Outside the "cloud" deployment, the pager is built but the activity finishes at
            // once, going to firm login.
            StartLogin();
        }
    }

    /**
     * Both the login and trial buttons lead to the same StartLogin path; only the register button
     * differs, opening a WebPage with a relative registration URL.
     */
    private void InitEvent(){
        mViewpage.setOnPageChangeListener(this);
        Button btnLogin=(Button)findViewById(R.id.btn_login);
        btnTrial=(Button) findViewById(R.id.btn_trial);
        btnTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartLogin();
            }
        });
        Button btnRegister=(Button) findViewById(R.id.wecomebtn_register);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartLogin();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WelcomeActivity.this,WebPage.class);
                intent.putExtra("title", "公司注册");
                intent.putExtra("url", "/adapter/app/home/register.jsp");
                startActivity(intent);
            }
        });
    }
    /**
     * Called on a background thread from onResume, because AppAction.login does network work.
     * Nothing happens unless both "read_welcome" and "auto_login" are true, so a first launch
     * stays on the welcome pages.
     */
    private void AutoLogin() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SharedPreferences sp = getSharedPreferences("userpwd", MODE_PRIVATE);
        String subname = sp.getString("subname", "");
        String uname = sp.getString("username", "");
        String upwd = sp.getString("password", "");
        Boolean read_welcome=sp.getBoolean("read_welcome", false);
        if (read_welcome) {

            Boolean auto_login = sp.getBoolean("auto_login", false);
            if (auto_login) {
                // In offline mode the stored credentials are not checked; MainActivity opens
                // directly.
                if(app.getOffLine()){
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    CloudJsonObject ret = AppAction.login(WelcomeActivity.this, subname, uname, upwd);
                    // Auto-login succeeds only if the server returns id 200 and
                    // SystemUtil.CheckUpload returns false; otherwise the user is sent to the
                    // manual login screen.
                    if (ret.getInt("id") == 200 && !SystemUtil.CheckUpload(this)) {
                        MyApplication app = (MyApplication)getApplicationContext();
                        app.setUser(ret);
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);

                        finish();
                    } else {
                        StartLogin();
                    }
                }
            }
        }
    }

    /**
     * Marks the welcome as seen before leaving, so on later launches AutoLogin goes past its first
     * check. commit() writes synchronously, so the flag is saved before the activity finishes.
     */
    public void StartLogin(){
        SharedPreferences sp = getSharedPreferences("userpwd", MODE_PRIVATE);
        sp.edit().putBoolean("read_welcome", true).commit();
        Intent intent=new Intent(WelcomeActivity.this,LoginFirmActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Each dot is tagged with its page index so the shared onClick can find the page. A disabled
     * dot marks the current page, which starts at 0.
     */
    private void initDots() {
        LinearLayout ll=(LinearLayout) findViewById(R.id.ll);
        dots=new ImageView[mPicData.length];
        for (int i = 0; i < mPicData.length; i++) {
            dots[i]=(ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
        }
        currentIndex=0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurView(int position){
        if (position<0||position>=mPicData.length){
            return;
        }
        mViewpage.setCurrentItem(position);
    }


    /**
     * Returns early for out-of-range indexes and for the page already current, so a dot tap
     * followed by onPageSelected for the same page does not swap twice.
     */
    private void setCurDot(int position){
        if (position<0||position>mPicData.length-1||currentIndex==position)
        {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex=position;

        // On the last page, for example position 3 of 4, the toolbar appears and the trial button
        // reads as log-in-now; on earlier pages it reads as skip.
        if (position+1==dots.length) {
            mViewToolbar.setVisibility(View.VISIBLE);
            btnTrial.setText("马上登录");
        }else{
            btnTrial.setText("跳过");
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        // The tag set in initDots gives the index; setCurView moves the pager and setCurDot
        // updates the dots immediately.
        int position=(Integer)v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 清除临时文件
        SystemUtil.ClearTempFile(false);

        // Returning from the Wi-Fi settings screen calls onResume again, so connectivity is
        // checked anew each time.
        if (!SystemUtil.IsHaveInternet(WelcomeActivity.this)) {

            new AlertDialog.Builder(this)
                    .setTitle(LocaleUtil.TransWord(this,"NETWORK_NOTICE","连网提醒"))
                    .setMessage(LocaleUtil.TransWord(this,"NETWORK_CONNECT","无法连接网路"))
                    .setPositiveButton(LocaleUtil.TransWord(this,"SETTING_NOW","设置网络")
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // goto setting
                                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                    startActivityForResult(intent, 0);

                                }
                            })
                    .setNegativeButton(LocaleUtil.TransWord(this,"OFFLINE_MODE","离线模式"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // goto offline mode
                                    app.setOffLine(true);
                                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
        } else {

            // AutoLogin is kept off the main thread because it can perform a blocking login
            // request.
            new Thread() {

                @Override
                public void run() {
                    AutoLogin();
                }
            }.start();
        }
    }
        /**
         * Replaces the login, register and trial labels with texts looked up by key through
         * LocaleUtil.
         */
        public void InitLocale(){
            LocaleUtil.TransButton(this,R.id.btn_login,"LOGIN");
            LocaleUtil.TransButton(this,R.id.wecomebtn_register,"REGISTER");
            LocaleUtil.TransTextView(this,R.id.btn_trial,"EXPERIENCE");
        }
    }
