/*
 * Starts UploadService with action UPLOAD_CACHE_FILE on Wi-Fi, or on any internet connection while
 * the cache_file preference is false (its default); with cache_file true, uploads wait for Wi-Fi.
 */
package cloud.melvono.xui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cloud.melvono.api.service.UploadService;
import cloud.melvono.util.SystemUtil;

public class UploadUtil {
    public static void StartUploadCache(Context context) {
        SharedPreferences userpwd = context.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
        boolean cache_file = userpwd.getBoolean("cache_file", false);
        // Example: on mobile data with cache_file true, both sides are false and no service
        // starts.
        if (SystemUtil.isWifiConnect(context) || (SystemUtil.IsHaveInternet(context) && !cache_file)) {
            // 启动缓存文件上传服务
            Intent coreService = new Intent(context, UploadService.class);
            coreService.putExtra("action", "UPLOAD_CACHE_FILE");
            context.startService(coreService);
        }
    }
}
