/*
 * Provides a shared page shell: onCreate loads a common layout with a top bar, a notice label, a
 * bottom bar and a custom content container, and builds the popup that pickers are shown in.
 * Subclasses add content through getCustomView or addView. Background threads report back by
 * sending Messages to handler, whose what codes drive the notice, the progress dialog and toasts.
 * One OnActivityResult callback is stored and called from onActivityResult, but only for
 * RESULT_OK. Permission results are turned into a user-facing text in the permission field and
 * reported through result, so ask and result must be set before a request returns.
 */
package cloud.melvono.xui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.entity.ActionEntity;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.widget.PopupView;
import cloud.melvono.xui.widget.dialog.ProgressDialog;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.toolbar.BottomBar;
import cloud.melvono.xui.widget.toolbar.TopBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 页面基类
 */
public class BasePage extends BaseActivity {

    /**
     * Kept from onCreate so subclasses can read the restored state later.
     */
    public Bundle savedInstanceState;
    public BaseApplication app;
    private PopupView popupView;
    public TopBar topBar;
    private BottomBar bottomBar;
    private LinearLayout viewCustom;
    private TextView labNotice;
    /**
     * Ten worker threads for background work such as form submission; onDestroy shuts the pool
     * down, so tasks submitted after that are rejected.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Created on the first showProgress call and reused after that.
     */
    ProgressDialog customDialog = null;
    public PopupWindow mPopupWindow;
    /**
     * A single slot: each new callback replaces the previous one.
     */
    private OnActivityResult onActivityResult;

    public interface OnActivityResult {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public enum PageMode {Select, Normal}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Records this page in the application's activities holder.
        BaseApplication.activities.set(this);
        this.savedInstanceState = savedInstanceState;
        topBar = findViewById(R.id.top_bar);
        // The back button goes through close, which hides the keyboard before finishing;
        // subclasses may replace this listener.
        topBar.getLeftButton().setOnClickListener(backListener);
        labNotice = findViewById(R.id.lab_notice);
        labNotice.setAlpha(0.5f);
        bottomBar = findViewById(R.id.bottom_bar);
        viewCustom = findViewById(R.id.view_custom);
        // The cast requires the application object to be a BaseApplication, otherwise a
        // ClassCastException is thrown here.
        app = (BaseApplication) getApplicationContext(); //获得全局变量
        // The popup is built once here, so showPicker and hidePicker reuse the same window.
        initPopupWindow();
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            close();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the notice matches the current connectivity each time the
        // page comes back to the front.
        if (SystemUtil.IsHaveInternet(this)) {
            hideNotice();
        } else {
            showNotice("网络连接不可用!");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops new tasks from being accepted; tasks already queued still run.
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

    public void setTitle(String title) {
        getTitleBar().setTitle(title);
    }

    public TopBar getTitleBar() {
        return topBar;
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    public LinearLayout getCustomView() {
        return viewCustom;
    }

    /**
     * 处理后台线程回调到界面的消息
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Codes: 0 hides the notice, 1 hides progress, 2 shows progress, -1 hides progress and
            // toasts msg.obj, 3 only toasts msg.obj. Codes -1 and 3 need a non-null msg.obj, and
            // any other code is ignored.
            switch (msg.what) {
                case 0://隐藏提醒消息
                    hideNotice();
                    break;
                case 1://隐藏进度条
                    hideProgress();
                    break;
                case 2://显示进度条
                    showProgress();
                    break;
                case -1: //有错误，返回
                    hideProgress();
                    Toast.makeText(getBaseContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 3://提示信息
                    Toast.makeText(getBaseContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * 远程请求接入点
     */
    public void CallAjax(ActionEntity action, CommonEntity param, Object targetPage) {
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        if (null == customDialog) {
            customDialog = new ProgressDialog(this);
        }
        // Skipped when the dialog is already visible or the page is finishing, which avoids a
        // double show and avoids showing a dialog on a closing window.
        if (!customDialog.isShowing() && !isFinishing()) {
            customDialog.show();
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        // Same guards as showProgress, so calling this with no dialog, or with the dialog already
        // hidden, does nothing.
        if (null != customDialog && customDialog.isShowing() && !isFinishing()) {
            customDialog.dismiss();
        }
    }

    /**
     * popupwindow初始化
     */
    private void initPopupWindow() {
        popupView = new PopupView(this);
        mPopupWindow = popupView.getPopupWindow();
        //设置弹出动画
        mPopupWindow.setAnimationStyle(R.style.anim_picker_vertical);
    }

    /**
     * 显示选择器
     */
    public void showPicker(BasePicker mPickerView) {
        // Removes whatever the popup held before adding this picker, so only one picker is shown
        // at a time, anchored to the bottom of main_page.
        SystemUtil.HideKeyBoard(this);
        popupView.removeAllViews();
        popupView.addView(mPickerView);
        popupView.showView(findViewById(R.id.main_page), Gravity.BOTTOM, 0, 0);
    }

    public PopupView getPopupView() {
        return popupView;
    }

    public void hidePicker(BasePicker mPickerView) {
        // Removes only the given picker from the popup, then hides the popup.
        popupView.removeView(mPickerView);
        popupView.hideView();
    }

    public void addView(View view) {
        viewCustom.addView(view);
    }

    public void close() {
        SystemUtil.HideKeyBoard(this);
        finish();
    }

    /**
     * 页面返回结果回调
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are not passed on. The callback is not cleared after it is
        // called, so it also fires for later OK results.
        if (resultCode == RESULT_OK && onActivityResult != null) {
            onActivityResult.onResult(requestCode, resultCode, data);
        }
    }

    public void alertDialog(String message) {
        alertDialog("操作提示", message, false);
    }

    public void alertDialog(String message, final boolean close) {
        alertDialog("操作提示", message, close);
    }

    /**
     * When close is true, confirming the dialog also finishes the page. No dialog is shown if the
     * page is already finishing.
     */
    public void alertDialog(String title, String message, final boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BasePage.this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (close) {
                    BasePage.this.finish();
                }
            }
        });
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * 启动activity并等待返回值
     */
    public void startActivityForResult(Intent intent, OnActivityResult onActivityResult) {
        // Stores the callback, then launches with the fixed request code 1, so the callback always
        // receives requestCode 1 from this path.
        this.onActivityResult = onActivityResult;
        startActivityForResult(intent, 1);
    }

    public void setOnActivityResult(OnActivityResult onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    public void appNotify() {
    }

    /**
     * The caller fills ask, result and permission around a permission request;
     * onRequestPermissionsResult dereferences both ask and result.
     */
    public AskPermissionUtil ask;
    public AskPermissionUtil.PermissionCheck result;
    public String permission;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SystemUtil.myLog("BasePage");
        // Reset on each result, so the text describes only this response.
        permission = "";
        // Request codes 21 and 22 are treated as multi-permission requests; any other code is a
        // single request whose code also indexes PERMISSION_REMARK.
        if (requestCode == 21 || requestCode == 22) { //多权限请求，需判断传递过来的permissions是否有值
            // An empty permissions array is reported as incomplete with an empty text.
            if (permissions != null && permissions.length == 0) { //没有传递过来权限参数
                permission = "";
                result.setComplete(false, requestCode);
                return;
            }
            // Collects the remark of each denied permission, each wrapped in 《》 and joined with 、;
            // for example, two denials X and Y give 《X》、《Y》.
            boolean isHasAllPer = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isHasAllPer = false;
                    if (TextUtils.isEmpty(permission)) {
                        permission = permission + "《" + AskPermissionUtil.PERMISSION_REMARK[ask.getPermissionRemark(permissions[i])] + "》";
                    } else {
                        permission = permission + "、《" + AskPermissionUtil.PERMISSION_REMARK[ask.getPermissionRemark(permissions[i])] + "》";
                    }
                }
            }
            if (isHasAllPer) {
                result.setComplete(true, requestCode);
            } else {
                // Wraps the collected names in a hint that tells the user to enable them in the
                // phone's permission settings.
                permission = "无法获取" + permission + "，可能会影响部分功能的正常使用，请自行到手机《设置》或《应用管理》中的《权限管理》中打开";
                result.setComplete(false, requestCode);
            }
        } else {
            // Only the first grant result is checked; an empty grantResults array counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result.setComplete(true, requestCode);
            } else {
                permission = permission + "无法获取《" + AskPermissionUtil.PERMISSION_REMARK[requestCode] + "》，可能会影响部分功能的正常使用，请自行到手机《设置》或《应用管理》中的《权限管理》中打开";
                result.setComplete(false, requestCode);
            }
        }
    }
}
