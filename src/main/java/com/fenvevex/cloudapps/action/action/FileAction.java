/*
 * Sends file requests to the server registered under the "FS" key and loads images into views.
 * checkFile and uploadFile build an api.do URL from that server's base path, while AddFile creates
 * an attachment_record entry through AppAction's Add operation. The two loadImage overloads show a
 * default resource for a null URL and otherwise hand the view to IconDownloader, one of them with
 * a completion callback.
 */
package com.fenvevex.cloudapps.action.action;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.entity.ServerEntity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.IconDownloader;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FileAction {
    /**
     * 判断文件是否存在
     *
     * @param op
     * @param params
     * @return
     */
    public static CloudJsonObject checkFile(Context ctx, String op, Map<String, String> params) {
        ServerEntity entity = CloudUtil.BasePath(ctx, "FS");
        String url = entity.getPath() + "api.do?op=" + op;
        // A null map is replaced; a map passed in by the caller gets _type added in place.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("_type", "json");
        CloudJsonObject result = HttpRequest.Send(ctx, url, params);
        return result;
    }

    /**
     * 添加文件
     */
    public static CloudJsonObject AddFile(Context ctx, String cloud, File file) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_type", "json");
        params.put("cloud", "attachment_record");
        params.put("table_name", cloud);
        // The one-argument URLEncoder.encode uses the platform's default charset.
        params.put("file_name", URLEncoder.encode((file.getName())));
        Log.d("file_name",URLEncoder.encode((file.getName())));
        return AppAction.getJSONObject(ctx, params, "Add");
    }

    /**
     * 上传文件
     */
    public static void uploadFile(Context ctx, FormFile formFile, HttpRequest.OnHttpResponse onHttpResponse) {
        ServerEntity entity = CloudUtil.BasePath(ctx, "FS");
        String url = entity.getPath() + "api.do?op=Upload";
        Map<String, String> params = new HashMap<String, String>();
        params.put("cloud", "attachment_record");
        params.put("_type", "json");
        HttpRequest.uploadFile(ctx, params, formFile, url, onHttpResponse);
    }

    /**
     * 图片加载
     * @param context
     * @param image
     * @param url
     * @param defRes
     */
    public static void loadImage(Context context,ImageView image,String url,Integer defRes){
        // With no URL the default resource is shown at once and nothing is fetched.
        if(url == null){
            image.setImageResource(defRes);
        }else{
            Log.d("loadImage",url);
            final IconDownloader downloader = new IconDownloader(context);
            downloader.loadUrlImage(url, image,defRes,null);
        }
    }

    /**
     * Callback handed to IconDownloader to report whether an image load succeeded.
     */
    public interface OnFileLoadComplete{
        void onComplete(boolean success);
    }

    public static void loadImage(Context context,ImageView image,String url,Integer defRes,final OnFileLoadComplete onFileLoadComplete){
        // When the URL is null the callback is never invoked; only the default resource is set.
        if(url == null){
            image.setImageResource(defRes);
        }else{
            Log.d("loadImage",url);
            final IconDownloader downloader = new IconDownloader(context);
            downloader.loadUrlImage(url, image,defRes,onFileLoadComplete);
        }
    }

}
