/*
 * Lists cached upload files and uploads them one at a time. The Upload button resets uploadIndex
 * and calls StartNext. StartNext starts an AttachThread for attachFileList[uploadIndex]. That
 * thread asks the server about the file via FileAction.CheckFile, uploads it when needed, and
 * reports back to the main-thread handler with message codes. Code 1 advances uploadIndex and
 * chains the next StartNext, code 2 only redraws, and code 3 stops the chain. The tab buttons
 * reload attachFileList with a state filter and are ignored while uploading, because the thread
 * indexes that list by uploadIndex. The bound UploadService is used only to refuse starting while
 * it reports its own upload in progress.
 */
package cloud.melvono.page.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.action.FileAction;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.service.UploadService;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.button.BottomButton;
import cloud.melvono.xui.widget.cell.UploadAdapter;

import com.kymjs.rxvolley.client.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BasePage
{
	private TextView text_all;
	private TextView text_fail;
	private TextView text_success;
	private TextView text_waiting;
	
	private RelativeLayout btnAll;
	private RelativeLayout btnSuccess;
	private RelativeLayout btnFail;
	private RelativeLayout btnWaiting;
	
	private ImageView cursor_all;
	private ImageView cursor_success;
	private ImageView cursor_waitting;
	private ImageView cursor_fail;
	
	private ListView mListview;
    /**
     * Shared with UploadAdapter by reference, so it is only ever cleared and refilled in place and
     * never reassigned.
     */
    private List<FormFile> attachFileList = new ArrayList<FormFile>();
    private Handler handler;
    private UploadAdapter adapter;
	private BottomButton btnUpload;
	private BottomButton btnClear;
    
    private boolean autoSend = true;
    private boolean uploading = false;
    
    /**
     * Position in attachFileList of the file being handled. It is reset to 0 on each start and
     * moved on only by message 1.
     */
    private int uploadIndex = 0;
    
	/**
	 * Stays null until the binding connects and after a disconnect, so the Upload click checks it
	 * for null before asking it anything.
	 */
	UploadService mService = null; 
	private ServiceConnection mConnection = new ServiceConnection() {  
        
		@Override  
        public void onServiceDisconnected(ComponentName name) {  
           mService = null;  
        }  
  
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
        	UploadService.LocalBinder binder = (UploadService.LocalBinder)service;  
        	mService = binder.getService();
        }  
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
				
    	//中间内容内容    	
    	initView();   	
    	initEvent();
    	initData();
    	
    	// Built after initData, but nothing posts to it before the Upload button starts the first
    	// thread.
    	handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Code 1 means the current file is finished, either skipped or confirmed. With
                // autoSend the index moves on; with 3 files the third code 1 makes it 3, and
                // StartNext then ends the run.
                if (msg.what == 1)
                {
                    // 文件列表
                    adapter.notifyDataSetChanged();

                    if (autoSend)
                    {
                        uploadIndex++;
                        
                        StartNext();
                    }
                    else
                    {
                    	SetUploadState(false);    

        				Toast.makeText(UploadActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
        				ListCache("");
                    }
                }
                else if (msg.what == 2)
                {
                    adapter.notifyDataSetChanged();
                }
                else if (msg.what == 3)
                {
                	SetUploadState(false);           
                
                    Toast.makeText(UploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
                
                // Runs for every code, scrolling the list to the file at uploadIndex.
                mListview.setSelection(uploadIndex);
                
            }
        };
	}

	
	private void initView()
	{
		View v = View.inflate(getApplicationContext(),R.layout.activity_upload,null);

		LinearLayout vcustom=this.getCustomView();
		vcustom.addView(v);
		
		initBottomBar();
		
		mListview = (ListView) findViewById(R.id.update_list);
		
		text_all = (TextView) findViewById(R.id.text_all);
		text_success = (TextView) findViewById(R.id.text_success);
		text_waiting = (TextView) findViewById(R.id.text_waiting);
		text_fail = (TextView) findViewById(R.id.text_fail);
		
		btnAll  = (RelativeLayout) findViewById(R.id.btn_all) ;
		btnSuccess  = (RelativeLayout) findViewById(R.id.btn_success) ;
		btnFail  = (RelativeLayout) findViewById(R.id.btn_fail) ;
		btnWaiting  = (RelativeLayout) findViewById(R.id.btn_waiting) ; 

		cursor_all = (ImageView) findViewById(R.id.cursor_all);
		cursor_success = (ImageView) findViewById(R.id.cursor_success);
		cursor_waitting = (ImageView) findViewById(R.id.cursor_waitting);
		cursor_fail = (ImageView) findViewById(R.id.cursor_fail);
		
    	cursor_all.setVisibility(View.VISIBLE);
    	cursor_success.setVisibility(View.INVISIBLE);
    	cursor_waitting.setVisibility(View.INVISIBLE);
    	cursor_fail.setVisibility(View.INVISIBLE);
    	
	}

    
    private void initBottomBar()
	{
    	btnUpload = new BottomButton(this,"开始上传");
    	btnUpload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A background upload in the service takes priority, and the page's own uploading
				// flag prevents two chains from running at once.
				if (mService != null && mService.getUploading())
		        {
					String tip = LocaleUtil.TransWord(UploadActivity.this, "BACKGROUND_UPLOAD", "后台正在上传中，请稍后再试");
		    		Toast.makeText(UploadActivity.this, tip, Toast.LENGTH_SHORT).show();
		        }
				else if (uploading)
		        {
					String tip = LocaleUtil.TransWord(UploadActivity.this, "UPLOADING", "正在上传中，请稍后再试");
		    		Toast.makeText(UploadActivity.this, tip, Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		            autoSend = true;
		            uploadIndex = 0;
		            
					String tip = LocaleUtil.TransWord(UploadActivity.this, "START_UPLOAD", "开始上传");
		    		Toast.makeText(UploadActivity.this, tip, Toast.LENGTH_SHORT).show();
		            
		            StartNext();
		            
		        }
			}
		});
    	this.getBottomBar().addButton(btnUpload);

    	btnClear = new BottomButton(this,"清除缓存");
        btnClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ClearCacheFile only shows a dialog and returns without waiting, so this count
				// refresh runs before the user answers. The confirm button refreshes again through
				// ListCache.
				ClearCacheFile();
				StatCache();
			}
		});
	    this.getBottomBar().addButton(btnClear);
	}


	/**
	 * 点击事件
	 */
	private void initEvent()
    {
    	btnAll.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0)
			{
				// Each tab does nothing during an upload. Reloading the list would shift the
				// entries that uploadIndex points into.
				if (uploading)
				{
					return;
				}
				cursor_all.setVisibility(View.VISIBLE);
                cursor_success.setVisibility(View.INVISIBLE);
                cursor_waitting.setVisibility(View.INVISIBLE);
                cursor_fail.setVisibility(View.INVISIBLE);
                ListCache("");
			}
		});
    	btnSuccess.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (uploading)
				{
					return;
				}
				cursor_all.setVisibility(View.INVISIBLE);
	            cursor_success.setVisibility(View.VISIBLE);
	            cursor_waitting.setVisibility(View.INVISIBLE);
	            cursor_fail.setVisibility(View.INVISIBLE);
				// Each tab passes a fragment that CacheUtil.lstCacheFile receives as its where
				// argument. "All" passes an empty string, the same as the first load.
				ListCache(" and state=4");

			}
		});
    	btnFail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (uploading)
				{
					return;
				}
				cursor_all.setVisibility(View.INVISIBLE);
	            cursor_success.setVisibility(View.INVISIBLE);
	            cursor_waitting.setVisibility(View.INVISIBLE);
	            cursor_fail.setVisibility(View.VISIBLE);
				ListCache(" and state=5");
			}
		});
    	btnWaiting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (uploading)
				{
					return;
				}
				cursor_all.setVisibility(View.INVISIBLE);
                cursor_success.setVisibility(View.INVISIBLE);
                cursor_waitting.setVisibility(View.VISIBLE);
                cursor_fail.setVisibility(View.INVISIBLE);
				ListCache(" and ( state=1 or state=2)");
			}
		});
    }

	/**
	 * 初始化数据
	 */
	private void initData()
	{

        setTitle("缓存文件");
        
        setAdapter();

		ListCache("");
		
		Intent intent = new Intent(this,UploadService.class);
	    bindService(intent,mConnection,BIND_AUTO_CREATE); 
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the bindService call in initData.
		this.unbindService(mConnection);
		super.onDestroy();  
	}
	
	/**
	 * 统计缓存文件情况
	 */
	private void StatCache()
	{
        // The counters always come from the unfiltered list, so they stay the same whichever tab
        // is selected.
        List<FormFile> sattachFileList = CacheUtil.lstCacheFile(this, "");
        
        int stat_all = sattachFileList.size();
        int stat_success = 0;
        int stat_waiting = 0;
        int stat_fail = 0;
        
        int state=0;
        for (FormFile attach : sattachFileList)
        {
        	state = attach.getState();
            // Waiting and uploading files share one counter. A file in any other state counts only
            // toward the total.
            if (state == FormFile.StateWaiting || state == FormFile.StateUploading)
            {
            	stat_waiting++;
            } 
            
            if (state == FormFile.StateSuccess)
            {
            	stat_success++;
            }
            
            if (state == FormFile.StateFail)
            {
            	stat_fail++;
            }
        }

        text_all.setText(""+stat_all);
        text_success.setText(""+stat_success);
        text_fail.setText(""+stat_fail);
        text_waiting.setText(""+stat_waiting);
        
	}

	private void ListCache(String where)
	{
		// Refilled in place because the adapter holds this exact list. It needs setAdapter to have
		// run first, since adapter is used just below.
		attachFileList.clear(); 
		
        // 得到缓存文件信息
		attachFileList.addAll(CacheUtil.lstCacheFile(UploadActivity.this, where));
		
        adapter.notifyDataSetChanged();
        
        Toast toast = Toast.makeText(
        		UploadActivity.this, 
        		String.format(LocaleUtil.TransWord(UploadActivity.this, "FIND", "查询到")+"%d"+LocaleUtil.TransWord(UploadActivity.this, "FILES", "条记录"), attachFileList.size()), 
        		Toast.LENGTH_SHORT
    		);
		toast.show();
		
        // Every reload also refreshes the four counters.
        StatCache();
	}

	private void setAdapter()
	{
		adapter = new UploadAdapter(this, attachFileList);
		mListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs off the main thread and reads uploadIndex when it starts. Every outcome is reported
	 * through handler, which is the only place that touches the views.
	 */
	public class AttachThread extends Thread
    {
        
        @Override
        public void run()
        {
            if (uploadIndex < attachFileList.size())
            {
                final FormFile attach = attachFileList.get(uploadIndex);
                // A null entry or a missing local file is skipped with code 1, so the chain
                // continues instead of stalling.
                if (attach == null)
                {
                    handler.sendEmptyMessage(1);
                }
                else if (!attach.getFile().exists())
                {
                    handler.sendEmptyMessage(1);
                }
                else
                {
                	File file=attach.getFile();
                	FileAction.CheckFile(getApplicationContext(), file, new HttpRequest.OnHttpResponse() {
						public void httpResponse(CloudJsonObject result) {
							// 已上传且服务器确认文件存在，跳过；否则（重新）上传
							if(attach.getState() == FormFile.StateSuccess && result.getInt("id") == 200)
							{								
								handler.sendEmptyMessage(1);
							}
							else
							{
		                        attach.setProgress(0);
		                        attach.setState(FormFile.StateUploading);
		                        handler.sendEmptyMessage(2);
						                        
		                        FileAction.UploadFile(
									UploadActivity.this,
									attach,
									new ProgressListener() {
						                @Override
						                public void onProgress(long transferredBytes,long totalSize) {
						                    // Integer percentage: 512 of 2048 bytes gives
						                    // 100*512/2048 = 25. No message is sent here, so the
						                    // new value shows at the next redraw.
						                    Long percent = 100*(transferredBytes)/ (totalSize);
						                    
						                    attach.setProgress(percent.intValue());
						                }
						            },
						            new HttpRequest.OnHttpResponse()
						            {
										@Override
										public void httpResponse(final CloudJsonObject result)
										{
											handleResult(result,attach);
										}
									}
								);
							}
						}
					});		
                }
            }
        }
    }
	
	public void StartNext()
    {
        // When the index has reached the end, the run is finished: the buttons come back, a toast
        // is shown and the list reloads unfiltered.
        if (uploadIndex < attachFileList.size())
        {
        	SetUploadState(true);
        	
            (new AttachThread()).start();
        }
        else
        {
        	SetUploadState(false);
        	
        	String tip = LocaleUtil.TransWord(UploadActivity.this, "UPLOAD_COMPLETE", "没有需要上传的文件");
    		Toast.makeText(UploadActivity.this, tip, Toast.LENGTH_SHORT).show();
    		
    		ListCache("");
        }
    }
    
    private void SetUploadState(boolean on)
    {
    	// Hiding both buttons during an upload also keeps Clear from running while files are being
    	// sent.
    	uploading = on;
    	if(uploading)
        {
        	btnUpload.setVisibility(View.INVISIBLE);
        	btnClear.setVisibility(View.INVISIBLE);
        }
        else
        {
        	btnUpload.setVisibility(View.VISIBLE);
        	btnClear.setVisibility(View.VISIBLE);
        }
    }

    private void handleResult(CloudJsonObject result, final FormFile attach)
    {
		// A missing result or any id other than 200 is a failure. It is reported with code 3 and
		// saved as StateFail.
		if (result != null && result.getInt("id") == 200)
		{
			File file=attach.getFile();
						// The upload response alone is not trusted. The file counts as successful
						// only when this second CheckFile also returns id 200.
						FileAction.CheckFile(getApplicationContext(), file, new HttpRequest.OnHttpResponse() {
							public void httpResponse(CloudJsonObject json) {
				                if (json.getInt("id") == 200)
			                    {
			                        attach.setProgress(100);
				                
									handler.sendEmptyMessage(1);
									
									// The state is saved after code 1 is posted, so the saved
									// record may still be updating when the next step begins.
									CacheUtil.setCacheFile(UploadActivity.this, attach, FormFile.StateSuccess);
			                    }
			                    else
			                    {
			                        attach.setProgress(0);
				                    
									handler.sendEmptyMessage(3);
									
									CacheUtil.setCacheFile(UploadActivity.this, attach, FormFile.StateFail);
			                    }
							}
					});
            
            // Redraws the row once the check has been issued, independent of when its callback
            // runs.
            handler.sendEmptyMessage(2);
        }
        else
        {
			handler.sendEmptyMessage(3);
						
			CacheUtil.setCacheFile(this, attach, FormFile.StateFail);
        }
    }

	/**
     * 确认清空对话框
     */
    public void ClearCacheFile()
    {
        Dialog dialog = new AlertDialog.Builder(UploadActivity.this)
	        .setTitle(LocaleUtil.TransWord(UploadActivity.this, "CLEAR_FILES", "确认清除缓存图片")+"?")
	        .setMessage(LocaleUtil.TransWord(UploadActivity.this, "CLEAR_NOTICE", "缓存图片清除后将无法恢复"))
	        .setPositiveButton(LocaleUtil.TransWord(UploadActivity.this, "YES", "确认"),
	        new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which) {
	            	// The cache records are cleared first, so the ListCache that follows reloads
	            	// an emptied list and resets the counters.
	            	CacheUtil.clrCacheFile(UploadActivity.this);

	            	ListCache("");
	            	
	    			//清除文件
	    			SystemUtil.ClearTempFile(true);
	            }
	        })
	        .setNegativeButton(LocaleUtil.TransWord(UploadActivity.this, "NO", "取消"), 
	        new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        	}
	        })
	        .create();//创建
        dialog.show();
    }
	
}
