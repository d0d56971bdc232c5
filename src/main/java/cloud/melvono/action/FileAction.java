/*
 * Wraps attachment requests. AddFile creates an attachment_record through AppAction.getJSONObject
 * and returns the result directly. CheckFile and UploadFile post to the "FS" server's api.do with
 * op CheckFile or Upload and report through the callbacks they are given, and loaddownFile passes
 * a download straight to HttpRequest.
 */
package cloud.melvono.action;

import android.content.Context;
import android.util.Log;

import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.ServerEntity;

import com.kymjs.rxvolley.client.ProgressListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FileAction {
    public interface OnFileLoadComplete {
        void onComplete(boolean success);
    }

    // 增加附件
    public static CloudJsonObject AddFile(Context mContext, String tableName, File file) {
        Map<String, String> params = new HashMap<>();
        params.put("_type", "json");
        params.put("cloud", "attachment_record");
        params.put("table_name", tableName);
        params.put("file_name", file.getName());
        // Only the log line is URL-encoded; the request carries the raw file name.
        Log.d("file_name", URLEncoder.encode(file.getName()));
        return AppAction.getJSONObject(mContext, params, "Add");
    }

    // 检查文件
    public static void CheckFile(Context mContext, File file, HttpRequest.OnHttpResponse onHttpResponse) {
        ServerEntity fs = CloudUtil.BasePath(mContext, "FS");
        final String url = fs.getUrl() + "api.do?op=CheckFile";
        Map<String, String> params = new HashMap<>();
        params.put("filename", file.getName());
        // File.length() is 0 for a missing file, so such a file is checked with size "0".
        params.put("size", Long.toString(file.length()));
        params.put("_type", "json");
        HttpRequest.Send(mContext, url, params, onHttpResponse);
    }

    // 上传文件
    public static void UploadFile(Context mContext, FormFile formFile, ProgressListener listener, HttpRequest.OnHttpResponse response) {
        ServerEntity fs = CloudUtil.BasePath(mContext, "FS");
        final String url_upload = fs.getUrl() + "api.do?op=Upload";
        Map<String, String> params = new HashMap<>();
        params.put("cloud", "attachment_record");
        params.put("_type", "json");
        // The upload is tagged with the FormFile's key name; the file itself goes through
        // HttpRequest.UploadFile with progress sent to the listener.
        params.put("keyName", formFile.getKeyName());
        HttpRequest.UploadFile(mContext, params, formFile, url_upload, listener, response);
    }

    public static void loaddownFile(String storePath, String url_path, HttpRequest.OnHttpResponse onHttpResponse) {
        HttpRequest.downloadFile(storePath, url_path, onHttpResponse);
    }
}
