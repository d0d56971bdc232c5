package cloud.melvono.xui.util;

import android.content.Context;
import android.net.Uri;

import cloud.melvono.util.FileUtil;

/**
 * 从选择文件返回的Uri取得文件路径（含4.4以后的文档Uri）
 */
public class GetPathFromUri4kitkat {

    /**
     * Only delegates to FileUtil.getPath; the path logic lives there.
     */
    public static String getPath(final Context context, final Uri uri) {
        return FileUtil.getPath(context, uri);
    }
}
