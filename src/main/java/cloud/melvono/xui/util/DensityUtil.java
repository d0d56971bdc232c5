package cloud.melvono.xui.util;

import android.content.Context;

/**
 * dp/px conversion by the screen density
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5
        // rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipToPix(Context context, int dip) {
        return dip2px(context, dip);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 5px at density 1.5 is 3.33, which becomes 3.
        return (int) (pxValue / scale + 0.5f);
    }
}
