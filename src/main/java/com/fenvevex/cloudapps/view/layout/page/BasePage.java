/*
 * Base activity that every page builds on; it lays out a shared shell of a top bar, a notice
 * label, a bottom bar and a container that subclasses fill with their own views. onCreate inflates
 * that layout and caches the views, so every other member here depends on it having run first. The
 * class also provides a worker pool and a handler that lets background work drive progress
 * dialogs, notices and toasts on the main thread. It keeps one popup for pickers, alert dialogs
 * with an optional close step, and a single callback slot for activity results.
 */
package com.fenvevex.cloudapps.view.layout.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.BaseActivity;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.apps.service.LocationService;
import com.fenvevex.cloudapps.entity.ActionEntity;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.widget.PopupView;
import com.fenvevex.cloudapps.view.widget.dialog.ProgressDialog;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.toolbar.BottomBar;
import com.fenvevex.cloudapps.view.widget.toolbar.TopBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasePage extends BaseActivity{

    public enum PageMode{
        Select,
        Normal
    }

    public Bundle savedInstanceState;
    /**
     * Runs background work on at most 10 threads, such as form submission. onDestroy shuts the
     * pool down, so submitting a task after that throws RejectedExecutionException.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(10);
    private TopBar topBar;
    private LinearLayout viewCustom;
    private BottomBar bottomBar;
    private TextView labNotice;
    public MyApplication app;

    public PopupWindow mPopupWindow;
    private PopupView popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        this.savedInstanceState = savedInstanceState;

        topBar = (TopBar) findViewById(R.id.top_bar);
        // The left top-bar button acts as back and goes through close(), so the keyboard is hidden
        // before the page finishes.
        topBar.getLeftButton().setOnClickListener(backListener);
        labNotice = (TextView) findViewById(R.id.lab_notice);
        labNotice.setAlpha(0.5f);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        viewCustom = (LinearLayout) findViewById(R.id.view_custom);
        // The cast requires the application class to be MyApplication; startLocation later calls
        // it through this field.
        app = (MyApplication)getApplicationContext();
        // Built during creation because showPicker, hidePicker and getPopupView use popupView
        // without a null check.
        initPopupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check repeats on every resume, so the notice reflects the connection state each time
        // the page comes back to the front.
        if(SystemUtil.IsHaveInternet(this)) {
            hideNotice();
        }else {
            showNotice("网络连接不可用!");
        }
    }

    @Override
    protected void onDestroy() {
        // New tasks are refused from here on, and tasks that are already running are not
        // interrupted.
        executorService.shutdown();
        super.onDestroy();
    }

    public void showNotice(String notice) {
        labNotice.setText(notice);
        labNotice.setVisibility(View.VISIBLE);
    }

    public void hideNotice() {
        labNotice.setVisibility(View.GONE);
    }


    View.OnClickListener backListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            close();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the callback, with any request code, and canceled results
        // are dropped. The callback is not cleared afterwards, so it also gets later results.
        if(resultCode == RESULT_OK && onActivityResult != null) {
            onActivityResult.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds one callback at a time; each call to startActivityForResult or setOnActivityResult
     * replaces the previous one.
     */
    private OnActivityResult onActivityResult;

    public interface OnActivityResult{
        public void onResult(int requestCode, int resultCode, Intent data);
    }

    public void setTitle(String title) {
        getTitleBar().setTitle(title);
    }

    public TopBar getTitleBar() {
        return this.topBar;
    }

    public BottomBar getBottomBar() {
       return this.bottomBar;
    }

    public LinearLayout getCustomView() {
        return this.viewCustom;
    }

    /**
     * Created on the first showProgress and reused after that.
     */
    ProgressDialog customDialog = null;

    public void CallAjax(ActionEntity at, CommonEntity co, Object obj) {
    }

    /**
     * Repeated calls never stack dialogs, because the dialog is built once and shown only when it
     * isn't already showing.
     */
    public void showProgress(){
        if(customDialog==null){
            customDialog = new ProgressDialog(this);
        }
        if(!customDialog.isShowing()){
            customDialog.show();
        }
    }

    public void hideProgress(){
        if(customDialog!=null&&customDialog.isShowing()){
            customDialog.dismiss();
        }
    }

    /**
     * Lets worker threads change the UI by the code in msg.what. Code 2 shows progress, 0 hides
     * the notice, 1 hides progress, -1 hides progress and toasts msg.obj, and 3 only toasts
     * msg.obj. Other codes are ignored. For -1 and 3, msg.obj must be non-null because toString is
     * called on it.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2://显示进度条
                    showProgress();
                    break;
                case 0://隐藏提示
                    hideNotice();
                    break;
                case 1://隐藏进度条
                    hideProgress();
                    break;
                case -1:
                    hideProgress();
                    Toast.makeText(getBaseContext(), msg.obj.toString(), 1500).show();
                    break;
                case 3:
                    Toast.makeText(getBaseContext(), msg.obj.toString(), 1500).show();
                    break;
            }
        }
    };

    private void initPopupWindow() {
        popupView = new PopupView(this);
        mPopupWindow = popupView.getPopupWindow();
        mPopupWindow.setAnimationStyle(R.style.anim_picker_vertical);
    }

    /**
     * Clears any earlier content, so the popup holds only this picker, shown at the bottom of the
     * main_page view.
     */
    public void showPicker(BasePicker picker) {
        SystemUtil.HideKeyBoard(this);
        popupView.removeAllViews();
        popupView.addView(picker);
        popupView.showView(findViewById(R.id.main_page), Gravity.BOTTOM, 0, 0);
    }

    public PopupView getPopupView() {
        return popupView;
    }

    public void hidePicker(BasePicker picker) {
        popupView.removeView(picker);
        popupView.hideView();
    }

    public void addView(View view) {
        viewCustom.addView(view);
    }

    public void close() {
        SystemUtil.HideKeyBoard(this);
        finish();
    }

    public void startLocation(LocationService.OnLocationComplete onLocationComplete) {
        app.startLocation(onLocationComplete);
    }

    /*为跳转页面时设置回调*/
    public void startActivityForResult(Intent intent, OnActivityResult onActivityResult) {
        // The callback is stored before launching. Every launch uses request code 1, so the
        // callback cannot tell launches apart by requestCode.
        this.onActivityResult = onActivityResult;
        startActivityForResult(intent, 1);
    }

    public void setOnActivityResult(OnActivityResult onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    public void alertDialog(String message) {
        alertDialog("操作提示", message, false);
    }

    /**
     * When close is true, pressing confirm also finishes the page.
     */
    public void alertDialog(String message, final boolean close) {
        alertDialog("操作提示", message, close);
    }

    public void alertDialog(String title, String message, final boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);

        // This is the only button, and it dismisses the dialog before finishing the page when
        // close is set.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(close) {
                    finish();
                }
            }

        });

        builder.create().show();
    }

}
