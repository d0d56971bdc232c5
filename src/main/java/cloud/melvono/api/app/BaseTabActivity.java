package cloud.melvono.api.app;

import android.app.TabActivity;

/**
 * Tab主窗口基类
 *
 */

public abstract class BaseTabActivity extends TabActivity {
    /**
     * 通知服务
     */
    public abstract void appNotify();
}
