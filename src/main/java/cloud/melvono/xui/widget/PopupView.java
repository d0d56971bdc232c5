/*
 * Wraps a PopupWindow whose content is a vertical container that callers fill with addView.
 * showView dims the hosting page to half opacity before showing the popup, and the dismiss
 * listener brings it back to full opacity. The canDismiss flag decides whether that restore runs,
 * so while it is false a dismissed popup leaves the page dimmed. The page passed to the
 * constructor supplies both the inflater and the window whose alpha is changed.
 */
package cloud.melvono.xui.widget;

import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;

public class PopupView {

    private BasePage context;

    private PopupWindow popupWindow;
    private View popupView;

    private LinearLayout viewContent;
    /**
     * Only read by the dismiss listener; it does not stop the popup from being dismissed.
     */
    private boolean canDismiss = true;

    public PopupView(BasePage context) {
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.widget_popup, null);

        viewContent = (LinearLayout) popupView.findViewById(R.id.view_content);

        // Full width, height of its content; the last argument makes the popup focusable so it can
        // take key and text input.
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable on older platform versions before outside
        // touches and the back key will dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // restore the window dimmed by showView
                if (canDismiss) {
                    backgroundAlpha(1.0f);
                }

            }
        });
    }

    /**
     * Changes the alpha of the whole page window, not of the popup: 0.5 dims the page behind the
     * popup and 1.0 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public void showView(View parent, int gravity, int x, int y) {

        backgroundAlpha(0.5f);

        // Showing a popup over a finishing activity fails with a bad window token, so showing is
        // skipped then; the dimming above has already been applied.
        if (!context.isFinishing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }

    }

    public void hideView() {
        // Dismissing triggers the dismiss listener, which restores the page alpha only when
        // canDismiss is true.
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
