package cloud.melvono.api.app;

import android.app.Activity;

/**
 * 主窗口基类
 *
 */


public abstract class BaseActivity extends Activity {
    /**
     *  通知
     */
    public abstract void appNotify();
}
