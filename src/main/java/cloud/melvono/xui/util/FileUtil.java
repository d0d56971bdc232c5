/*
 * Attachment helpers that derive a lowercase extension from a name or from an existing file, map
 * an extension to a file-type drawable, and open a file in an external viewer. openFile calls
 * getMimeType, which uses getSuffix and Android's MimeTypeMap. It then shares the file through the
 * FileProvider authority formed from the package name plus ".fileprovider" and grants read
 * permission.
 */
package cloud.melvono.xui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cloud.melvono.xui.R;

import java.io.File;
import java.util.Locale;

public class FileUtil {
    /**
     * 得到上传文件的文件后缀
     */
    public static String getSuffixName(String filename) {
        String type = null;
        int index = -1;
        // Example: "Report.PDF" gives "pdf" and "a.tar.gz" gives "gz"; an empty name, a name
        // ending in a dot, or one without a dot gives null, and a null filename throws
        // NullPointerException.
        if (!filename.equals("") && !filename.endsWith(".")) {
            index = filename.lastIndexOf(".");
            if (index != -1) {
                // Locale.US keeps lowercasing independent of the device locale, such as the
                // Turkish dotted i.
                type = filename.substring(index + 1).toLowerCase(Locale.US);
            }
        }
        return type;
    }

    /**
     * 文件后缀图片
     */
    public static int showFileImg(String type) {
        // Branches are tested in order, so "wmv", listed under both audio and video, returns
        // file_audio; null or unlisted types return file_unknown.
        if (type == null) {
            return R.drawable.file_unknown;
        } else if ("txt".equals(type)) {
            return R.drawable.file_txt;
        } else if ("ppt".equals(type) || "pptx".equals(type)) {
            return R.drawable.file_ppt;
        } else if ("doc".equals(type) || "docx".equals(type)) {
            return R.drawable.file_doc;
        } else if ("pdf".equals(type)) {
            return R.drawable.file_pdf;
        } else if ("amr".equals(type) || "mp3".equals(type) || "wav".equals(type) || "wma".equals(type)
                || "wmv".equals(type) || "ram".equals(type) || "ogg".equals(type)) {
            return R.drawable.file_audio;
        } else if ("xls".equals(type) || "xlsx".equals(type)) {
            return R.drawable.file_excel;
        } else if ("png".equals(type) || "jpg".equals(type) || "jpeg".equals(type)) {
            return R.drawable.file_pic;
        } else if ("psd".equals(type)) {
            return R.drawable.file_psd;
        } else if ("rar".equals(type)) {
            return R.drawable.file_rar;
        } else if ("mp4".equals(type) || "3gp".equals(type) || "wmv".equals(type) || "rm".equals(type)
                || "rmvp".equals(type) || "kux".equals(type) || "flv".equals(type)) {
            return R.drawable.file_video;
        } else if ("zip".equals(type)) {
            return R.drawable.file_zip;
        } else if ("apk".equals(type) || "ipa".equals(type)) {
            return R.drawable.file_app;
        } else {
            return R.drawable.file_unknown;
        }
    }

    /**
     * 打开文件
     */
    public static boolean openFile(Context context, String path) {
        File f = new File(path);
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //获取文件mime type
        String type = getMimeType(f);
        // The type is empty when the path is missing, is a directory or has no extension, or when
        // MimeTypeMap has no match; then nothing is started.
        if ("".equals(type)) {
            return false;
        } else {
            //设置intent的data和Type属性。
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //跳转，没有能打开此类型的应用时返回false
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /***
     * 根据文件后缀名获得对应的MIME类型。
     */
    public static String getMimeType(File file) {
        String type = "";
        //获取文件的后缀名
        String suffix = getSuffix(file);
        //根据后缀名查找MIME类型
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        // Never returns null: a null suffix or an unknown extension yields an empty string, which
        // openFile treats as failure.
        if (mime == null || mime.isEmpty()) {
            type = "";
        } else {
            type = mime;
        }
        return type;
    }

    /**
     * 获取文件后缀
     */
    public static String getSuffix(File file) {
        String suffix = null;
        // Null, missing and directory files give null, so an extension comes only from an existing
        // regular file.
        if (file == null || !file.exists() || file.isDirectory()) {
            return suffix;
        }
        String fileName = file.getName();
        if (fileName.equals("") || fileName.endsWith(".")) {
            return suffix;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            suffix = fileName.substring(index + 1).toLowerCase(Locale.US);
        }
        return suffix;
    }
}
