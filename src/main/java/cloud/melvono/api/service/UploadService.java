/*
 * A bound, sticky service that uploads cached files one at a time. A connectivity or cache-upload
 * action starts a run when Wi-Fi is up, or when any connection is up and the "cache_file"
 * preference is off. startUpload loads the cached files whose state is not 4, and uploadNext sends
 * the file at uploadIndex. Each response goes to handleResult, which asks the server to check the
 * file, records success or failure in the cache, and calls uploadNext again. The chain therefore
 * advances only after each response, and uploading stops a second run until the list is used up.
 */
package cloud.melvono.api.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.ServerEntity;
import cloud.melvono.util.SystemUtil;

import com.kymjs.rxvolley.client.ProgressListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadService extends Service {
    private List<FormFile> fileList;
    /**
     * Set to true by startUpload and cleared only when uploadNext runs past the end of the list.
     */
    private Boolean uploading = false;
    /**
     * Incremented right after a request is sent, so while a response is being handled it points
     * one past that file.
     */
    private int uploadIndex=0;

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that hands back this service.
        return new LocalBinder();
    }

    public boolean getUploading(){
        return uploading;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null){
            String action = intent.getStringExtra("action");
            if("CONNECTIVITY_CHANGE".equals(action) || "UPLOAD_CACHE_FILE".equals(action)){
                SharedPreferences share = getSharedPreferences("userpwd",MODE_PRIVATE);
                // When cache_file is true, uploads wait for Wi-Fi; when it is false or missing,
                // any connection is enough.
                boolean cache_file = share.getBoolean("cache_file",false);
                if(SystemUtil.isWifiConnect(this) || (SystemUtil.IsHaveInternet(this) && !cache_file) ){
                    startUpload();
                }
            }
        }

        return START_STICKY;
    }

    public void startUpload()
    {
        if(!uploading) {
            // The filter is passed to the cache query. An empty list starts nothing and leaves
            // uploading false.
            fileList = CacheUtil.lstCacheFile(this, " and state!=4"); //未上传成功的文件
            if (fileList.size() > 0) {
                uploadIndex = 0;
                uploading = true;
                uploadNext();
            }
        }
    }

    /**上传下一个文件*/
    private void uploadNext()
    {
        if(uploadIndex <fileList.size()){
            final FormFile attach = fileList.get(uploadIndex);
            SystemUtil.PrintLog(Log.INFO,"文件开始上传");
            ServerEntity fs =  CloudUtil.BasePath(this,"FS");
            // The upload target comes from the "FS" server entry.
            final String url = fs.getUrl()+"api.do?op=Upload";
            Map<String,String> params = new HashMap<>();
            params.put("cloud","attachment_record");
            params.put("_type","json");
            params.put("keyName",attach.getKeyName());

            HttpRequest.UploadFile(this, params, attach, url, new ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    // Whole percent of the bytes sent; for example, 512 of 2048 bytes gives 25.
                    Long percent = (transferredBytes*100)/totalSize;
                    attach.setProgress(percent.intValue());
                }
            }, new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject response) {
                    handleResult(response, attach);
                }
            });
            // Runs as soon as the upload is started, before any response arrives.
            uploadIndex++;
        } else {
            uploading = false;
        }
    }

    /**处理上传结果*/
    private void  handleResult(CloudJsonObject result, final FormFile attach)
    {
        // A null result, or an id other than 200, marks the file as failed and moves on without
        // the check request.
        if(result == null || result.getInt("id") !=200){
            SystemUtil.PrintLog(Log.INFO,"文件上传失败");
            //上传失败标识状态为5
            CacheUtil.setCacheFile(this, attach,FormFile.StateFail);
            uploadNext();
        }else{
            SystemUtil.PrintLog(Log.INFO,"文件上传成功");
            ServerEntity fs = CloudUtil.BasePath(this,"FS");
            String url = fs.getUrl()+"api.do?op=CheckFile";
            Map<String,String> params=new HashMap<String,String>();
            params.put("filename", attach.getFile().getName());
            // The size sent is the local file's length at check time.
            params.put("size", Long.toString(attach.getFile().length()));  //校验文件的时候的文件大小
            params.put("_type","json");
            HttpRequest.Send(this, url, params,  new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject json) {
                    // The next upload starts only after the check answers, so only one file is in
                    // flight at a time.
                    if(json.getInt("id")==200){
                        SystemUtil.PrintLog(Log.INFO,"文件校验成功");
                        //上传成功标识状态为4
                        attach.setProgress(100);
                        CacheUtil.setCacheFile(UploadService.this, attach,FormFile.StateSuccess);
                    }else{
                        SystemUtil.PrintLog(Log.INFO,"文件校验失败");
                        //上传失败标识状态为5
                        attach.setProgress(0);
                        CacheUtil.setCacheFile(UploadService.this, attach,FormFile.StateFail);
                    }
                    uploadNext();
                }
            });
        }
    }

    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }
}
