/*
 * Builds an ACTION_CALL intent for a number; the caller starts it, and placing a call needs the
 * CALL_PHONE permission.
 */
package cloud.melvono.xui.util;

import android.content.Intent;
import android.net.Uri;

public class CallPhone {
    /**
     * 拨打电话
     */
    public static Intent call(String num) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_CALL);
        it.setData(Uri.parse("tel:" + num));
        return it;
    }
}
