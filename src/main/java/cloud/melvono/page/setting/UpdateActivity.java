/*
 * Shows the installed app version next to the latest one the server reports, and offers an APK
 * download when the server flags an update. CheckUpdate fills the version texts and, only for a
 * flagged update, shows the upgrade and ignore buttons and wires them. Upgrade builds a download
 * URL and a target file under the temp directory, then calls DownloadApk. DownloadApk either
 * offers to reuse a file already downloaded or calls Download. Download streams the APK while
 * updating notification id 3 and, on success, hands the file to InstallApk, which opens the system
 * installer through a FileProvider URI.
 */
package cloud.melvono.page.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.button.BottomButton;

import com.fenvevex.cloudapps.util.NoticeUtil;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.ProgressListener;

import java.io.File;
import java.io.IOException;

public class UpdateActivity extends BasePage {
	private BottomButton btn_agree;
	private BottomButton btn_cancle;
	private ProgressBar prg_download;
	/**
	 * Installed version, set in initData; the new-version label falls back to it when the server
	 * sends no key_name.
	 */
	private String appVersion;

    TextView txt_install_version;
    TextView txt_new_version;
    TextView version_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	// initView must run first, because initData and the response callback write into the text
    	// views that initView looks up.
    	initView();   	
    	initData();
    }

	private void initView()
	{
		View v = View.inflate(getApplicationContext(),R.layout.activity_update,null);

		// The lookups below search the activity's view tree, so they rely on the inflated layout
		// having been added to the page's custom view first.
		LinearLayout vcustom=getCustomView();
    	vcustom.addView(v);
		
		txt_install_version = (TextView)findViewById(R.id.txt_install_version);
		txt_new_version = (TextView)findViewById(R.id.txt_new_version);
		version_news = (TextView)findViewById(R.id.version_news);
		
		//进度条
		prg_download = (ProgressBar) findViewById(R.id.prg_download);
	    // INVISIBLE rather than GONE keeps the bar's space in the layout; Download makes it
	    // visible when started from this screen.
	    prg_download.setVisibility(View.INVISIBLE);
	    
	    initBottomBar();
	}
    
    private void initBottomBar()
	{
    	btn_agree = new BottomButton(this,"升级");
    	this.getBottomBar().addButton(btn_agree);

        btn_cancle = new BottomButton(this,"忽略");
        this.getBottomBar().addButton(btn_cancle);
        
        // The buttons stay hidden until the version check reports an update.
        this.getBottomBar().setVisibility(View.INVISIBLE);	
	}
    
    private void initData()
	{
        setTitle("版本升级");
        
        appVersion=SystemUtil.GetAppVersion(this);
        txt_install_version.setText(appVersion);
        
		CheckUpdate(this);
	    
	}
	
	private void CheckUpdate(final Context context)
	{
			
		AppAction.LatestVersion(this, new HttpRequest.OnHttpResponse() {	
			public void httpResponse(CloudJsonObject cloudJSON) {					
				String new_version = null;
				String version_txt = null;
				String is_update = null;
				// A null response or one without params leaves the screen unchanged: no message,
				// and the buttons stay hidden.
				if(cloudJSON != null && cloudJSON.getJSONObject("params") != null)
				{
					new_version = cloudJSON.getJSONObject("params").getString("key_name");
					version_txt = cloudJSON.getJSONObject("params").getString("remark");
					is_update = cloudJSON.getJSONObject("params").getString("is_update");
					
					// A null key_name shows the installed version; an empty string is shown as it
					// is.
					txt_new_version.setText((new_version==null)?appVersion:new_version);
					
					// An update needs a non-empty key_name and is_update exactly "1"; for example,
					// "0" or "true" both show the up-to-date message.
					if(TextUtils.isEmpty(new_version) || !TextUtils.equals("1", is_update))
					{
						version_news.setText("当前已是最新版本");
					} 
					else 
					{
						//显示按钮
						getBottomBar().setVisibility(View.VISIBLE);

						if(!TextUtils.isEmpty(version_txt)){
							version_news.setText(version_txt);
						}
						
						// The file name is key_name plus ".apk", so "2.1.0" gives "2.1.0.apk".
						final String apkname=cloudJSON.getJSONObject("params").getString("key_name")+".apk";		    			
		    			final String downloadUrl=cloudJSON.getJSONObject("params").getString("update_url");
		    			btn_agree.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View arg0) {
								// Records the choice in the "userpwd" preferences; commit writes
								// synchronously before the download starts.
								getSharedPreferences("userpwd", MODE_PRIVATE).edit().putBoolean("is_update", true).commit();
								
								// The URL built from the base path is only the default; a
								// non-empty update_url replaces it.
								String installUrl=CloudUtil.BasePath(UpdateActivity.this)+"advance/cloudapps/www/download/" + apkname;
	                            if (downloadUrl != null && !downloadUrl.equals("")) {
									installUrl = downloadUrl;
								}
	                            final String file = SystemUtil.BaseDir() + "temp/" + apkname;
	                            // key_name comes from the server, so a name containing "../" could
	                            // resolve outside temp; in that case the click does nothing.
	                            if (!isInsideDir(new File(SystemUtil.BaseDir() + "temp/"), new File(file))) {
	                            	return;
	                            }
	                            DownloadApk(context,file,installUrl);
							}
						});
		    			btn_cancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									finish();
								}
		    			});
					}
				}
			}
		});
	
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator means the temp directory itself, or a sibling such as
			// "temp2", does not count as inside; an IOException from path resolution also yields
			// false.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void DownloadApk(final Context context,final String filename,String url) {
		SystemUtil.myLog("下载URL："+ url);
		SystemUtil.myLog("本地存储路径L："+filename);
		
		File f = new File(filename);
		// An existing non-empty file lets the user choose between installing it and downloading
		// again; a missing or empty file goes straight to Download.
		if (f.exists() && f.length() > 0)
		{
			Dialog cd = new AlertDialog.Builder(context).setTitle("文件下载")
					.setMessage("新版本文件已下载").setPositiveButton(
	                        "直接安装", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	            					InstallApk(context,filename);
	                            }
	                        }).setNegativeButton("重新下载",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int whichButton) {
	                                Download(context,filename, url);
	                            }
	                        }).create();// 创建
			cd.show();
		} 
		else 
		{
			Download(context,filename, url);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void Download(final Context context,final String filename,String url){
		
		File f = new File(filename);
		// Deleting first and then creating means every download starts from an empty file; a
		// createNewFile failure is only printed, and the download still proceeds.
		if (f.exists())
		{
			f.delete();
		}
        if (!f.exists()) {
            //如果在创建文件之前要确定指定的文件或路径是否存在。
            //是的话创建，不是的话返回 false
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// Matching is by simple class name, so the screen changes happen only when the caller is
		// this activity; other contexts get only the toast and the notification.
		if(UpdateActivity.class.getSimpleName().equals(context.getClass().getSimpleName()))
		{
			((UpdateActivity)context).btn_agree.setVisibility(View.INVISIBLE);
			((UpdateActivity)context).btn_cancle.setVisibility(View.INVISIBLE);
			((UpdateActivity)context).prg_download.setVisibility(View.VISIBLE);
		}
		
		Toast.makeText(context, "APP已在后台下载，可在通知栏查看下载进度", Toast.LENGTH_LONG).show();	
        //创建通知
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NoticeUtil.Channel(context));
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setContentTitle(context.getString(R.string.app_name)+"版本更新下载");
        builder.setContentText("正在下载");
        // 设置通知时间，默认为系统发出通知的时间，通常不用设置
        builder.setWhen(System.currentTimeMillis());
        //发出通知
        manager.notify(3, builder.build());
           
        // This progress bar first appears at the next notify, which comes from the listener.
        builder.setProgress(100, 0, false); // 设置进度条，无 indeterminate 为有进度的
       
        ProgressListener listener = new ProgressListener() {
        	@Override
        	public void onProgress(long transferredBytes, long totalSize) {
        		
        		// Integer division happens before ceil, so 512 of 2048 bytes gives 51200/2048 =
        		// 25; a totalSize of 0 would throw ArithmeticException.
        		final int progress = (int) Math.ceil(transferredBytes*100/totalSize);
        		builder.setProgress(100, progress, false);
        		manager.notify(3, builder.build());
        		
    			// The text is set after notify, so each percentage appears on the next progress
    			// callback.
    			builder.setContentText("下载"+progress+"%");
        		  
           }
       };
       
       HttpCallback callback = new HttpCallback(){
    	   
    	   @Override
    	   public void onSuccessInAsync(byte[] t) {
    	   }  	    	    
    	   
	    	@Override
			public void onSuccess(String t) {
	        	
	        	// Builds the same install intent as InstallApk, so tapping the finished
	        	// notification reopens the installer.
	        	Intent updateIntent = new Intent(Intent.ACTION_VIEW);       
	        	updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	updateIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f), "application/vnd.android.package-archive");
	        	updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        	// FLAG_IMMUTABLE is needed for PendingIntents on newer Android versions.
	        	PendingIntent updatePendingIntent = PendingIntent.getActivity(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
			    
	            builder.setContentIntent(updatePendingIntent);	 

				builder.setContentTitle("下载完成");
	        	// Replaces the determinate bar once the file is complete.
	        	builder.setProgress(0, 0, true);	        	
	        	builder.setAutoCancel(true);
	        	
	        	Notification mNotification = builder.build();	        	
	        	// Assigning flags replaces any flags the builder set, leaving only auto-cancel.
	        	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	        	manager.notify(3, mNotification);
	            	
				// The installer opens right away; the notification stays as a second way in.
				InstallApk(context,filename);
		     }
	    	
	    	@Override
	    	public void onFailure(int errorNo, String strMsg){		    		
	    		
    			// The title and text are replaced, and the notification can be dismissed by
    			// tapping.
    			builder.setContentTitle("下载失败");
	    		builder.setContentText("网络不给力，请检查网络设置");
	    		builder.setProgress(0, 0, true);	
	    		builder.setAutoCancel(true);
	    		
	    		Notification mNotification = builder.build();	        	
	        	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	        	manager.notify(3, mNotification);
	    	}
        };

        // RxVolley writes the response to filename and drives both the listener and the callback.
        RxVolley.download(filename, url, listener, callback);
	}
	
	/**
	 * 安装程序
	 * @param mContext
	 * @param filename
	 */
	public static void InstallApk(Context mContext, String filename){
        	
		File f = new File(filename);
		// A missing or empty file opens nothing, so the caller gets no feedback.
		if (!f.exists() || f.length() == 0) 
        {
        } 
		else 
        {
        	Intent installIntent = new Intent(Intent.ACTION_VIEW);        	
        	installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        	// The authority is the package name plus ".fileprovider", which must match a provider
        	// declared by the app; the read grant lets the installer open the content URI.
        	installIntent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f),  "application/vnd.android.package-archive");
        	installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	mContext.startActivity(installIntent);
        }
	}
}
