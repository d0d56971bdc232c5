/*
 * Wraps a focusable, full-width PopupWindow whose inflated layout holds a content container that
 * callers fill through addView. showView dims the host activity's window to half alpha, then shows
 * the popup at the given position. The dismiss listener restores full alpha only while canDismiss
 * is true. The popup closes on an outside touch or through hideView.
 */
package com.fenvevex.cloudapps.view.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.BaseActivity;

public class PopupView {
    private BaseActivity context;
    private PopupWindow popupWindow;
    private View popupView;
    private LinearLayout viewContent;

    private boolean canDismiss = true;// 是否可以隐藏,默认可以

    public PopupView(BaseActivity context) {
        this.context = context;
        initView();
    }

    /**
     * Called by the constructor; calling it again builds a new window and content container, and
     * views added to the old container are left behind.
     */
    public void initView() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.widget_popup, null);
        viewContent = (LinearLayout) popupView.findViewById(R.id.view_content);

        // The last argument makes the window focusable, so it takes key input and touches while it
        // is shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the window on older
        // platform versions; this empty BitmapDrawable draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //popupWindow对象消失时恢复背景亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With canDismiss false the popup still closes, but the host window stays at the
                // 0.5 alpha set by showView.
                if (canDismiss) {
                    backgroundAlpha(1.0f);
                }
            }
        });
    }

    //设置背景亮度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 1.0 is fully opaque, and the 0.5 used by
        // showView dims it behind the popup.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public void showView(View parent, int gravity, int x, int y) {
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void hideView() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void addView(View view) {
        viewContent.addView(view);
    }

    public void removeAllViews() {
        viewContent.removeAllViews();
    }

    public void removeView(View view) {
        viewContent.removeView(view);
    }

    public boolean isCanDismiss() {
        return canDismiss;
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }
}
