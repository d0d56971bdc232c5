/*
 * Uploads cached form files in the background when told that connectivity changed or that cached
 * files should be sent. onStartCommand checks the network and the "cache_file" preference.
 * UploadCacheData uses the uploading flag to start an AttachThread only when none is running.
 * UploadCacheFile walks the pending files, uploads and verifies each one, and records state 4 or 5
 * for it in the cache. Bound clients can read the uploading flag.
 */
package com.fenvevex.cloudapps.apps.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.util.CacheUtil;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.SystemUtil;

import java.util.List;

/**
 * 后台服务
 *  
 */
public class UploadService extends Service{

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
    
    /**
     * True from the moment an upload thread is requested until it finishes, even when it ends with
     * an exception.
     */
    private Boolean uploading = false;
	
	// 返回上传状态
	public boolean getUploading(){
		return uploading;
	} 
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{	
		// A sticky restart can pass a null intent, which is ignored.
		if (intent!=null){
			String action=intent.getStringExtra("action");
			if("CONNECTIVITY_CHANGE".equals(action)||"UPLOAD_CACHE_FILE".equals(action)){
				boolean cache_file = getSharedPreferences("userpwd", 0).getBoolean("cache_file", false);	
				// Wi-Fi always allows an upload; any other connection allows it only while
				// "cache_file" is false.
				if (SystemUtil.isWifiConnect(this) || (SystemUtil.IsHaveInternet(this) && !cache_file)) {
					// A new thread starts only when no upload is already running.
					UploadCacheData();
				}	
			}
			
		}
		return START_STICKY;
	}
    
    // 上传缓存信息
    public synchronized void UploadCacheData(){
    	if (!uploading)
		{   	
	    	uploading = true;
	    	AttachThread attach_thread=new AttachThread();
	    	attach_thread.start();
		}
    }
    
    // 上传缓存文件
    public void UploadCacheFile(){
    	// Files already in state 4 are excluded, so finished files are not sent again, while
    	// failed ones in state 5 are retried.
    	List<FormFile> list_cache_file = CacheUtil.lstCacheFile(this, " and state!=4");
		if (list_cache_file.size()>0){
			for (int i=0;i<list_cache_file.size();i++){
				// Losing the network stops the run, and the remaining files keep their state for
				// the next trigger.
				if (!SystemUtil.IsHaveInternet(this)) return;
				FormFile attach = list_cache_file.get(i);
				SystemUtil.PrintLog(Log.INFO, "文件开始上传");
				CloudJsonObject result = CloudUtil.UploadFile(this, attach);
				// A null result or an "id" other than 200 marks the file as failed.
				if(result==null||result.getInt("id")!=200){
					SystemUtil.PrintLog(Log.INFO, "文件上传失败");
					CacheUtil.setCacheFile(this, attach , 5);
				}else{
					SystemUtil.PrintLog(Log.INFO, "文件上传成功");
					// An upload counts as finished only after the server check of the file also
					// returns 200.
					if (CloudUtil.CheckFile(this,attach.getFile()).getInt("id")==200){
						SystemUtil.PrintLog(Log.INFO, "文件校验成功");
						attach.setProgress(100);
						CacheUtil.setCacheFile(this, attach , 4);
					}else{
						SystemUtil.PrintLog(Log.INFO, "文件校验失败");
						attach.setProgress(0);
						CacheUtil.setCacheFile(this, attach , 5);
					}
				}
			}
		}
    }
    
  //批量上传文件
    public class AttachThread extends Thread{
		@Override
		public void run() {
			uploading = true;
			try
			{
				UploadCacheFile();
			}
			catch (Exception ex)
			{
				ex.getStackTrace();
			}
			// The flag is cleared after the try, so the next trigger can start a new run even
			// after an error.
			uploading = false;
		}
	}
    
    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }


}
