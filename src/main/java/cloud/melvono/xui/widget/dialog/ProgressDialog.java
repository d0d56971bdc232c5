package cloud.melvono.xui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import cloud.melvono.xui.R;

/**
 * 加载中的进度框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.DialogProgressTheme);
        setContentView(R.layout.dialog_progress);
        // Touches outside do not close it. The back key still cancels it, because cancelable keeps
        // its default.
        setCanceledOnTouchOutside(false);
    }
}
