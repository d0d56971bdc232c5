/*
 * Lists cached upload records from CacheUtil, filters them by upload state and uploads either
 * every listed file or one tapped file to the cloud. Upload runs as a chain: StartNext starts an
 * AttachThread for the record at uploadIndex. That thread uploads and verifies the file through
 * CloudUtil, records state 4 or 5 through CacheUtil and posts message 1 to the main-thread
 * handler. The handler then advances uploadIndex and calls StartNext again while autoSend is set.
 * The worker and UI share attachFileList, uploadIndex and the uploading flag, and the bound
 * CoreService is consulted so no upload starts while it reports one running.
 */
package com.fenvevex.cloudapps.view;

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
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.service.CoreService;
import com.fenvevex.cloudapps.uitl.CacheUtil;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.FormFile;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;
import com.fenvevex.cloudapps.view.adapter.UploadAdapter;

import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BaseActivity {

	private ListView mListview;
	private UploadAdapter adapter;
	/**
	 * Backs the adapter as the same instance, so ListCache refills it in place with clear and
	 * addAll instead of assigning a new list.
	 */
	private List<FormFile> attachFileList = new ArrayList<FormFile>();
	private TextView labTitle;

	private TextView text_all;
	private TextView text_success;
	private TextView text_waiting;
	private TextView text_fail;
	private Button btnUpload;
	private Button btnClear;
	private RelativeLayout btnAll;
	private RelativeLayout btnSuccess;
	private RelativeLayout btnWaiting;
	private RelativeLayout btnFail;

	private ImageView cursor_all;
	private ImageView cursor_success;
	private ImageView cursor_waitting;
	private ImageView cursor_fail;

	private Handler handler;
	/**
	 * True chains through the list after each finished file; a list-item tap sets it false so only
	 * that one record is uploaded.
	 */
	private boolean autoSend = true;
	/**
	 * Blocks tab switches, the upload button and item taps while a chain runs; it is changed only
	 * through SetUploadState.
	 */
	private boolean uploading = false;
	/**
	 * Position in attachFileList of the file being uploaded; written on the main thread and read
	 * by AttachThread.
	 */
	int uploadIndex = 0;



	/**
	 * Null until onServiceConnected runs and again after a disconnect, so every use checks for
	 * null first.
	 */
	CoreService mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			CoreService.LocalBinder binder = (CoreService.LocalBinder) service;
			mService = binder.getService();		

		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		mListview = (ListView) findViewById(R.id.update_list);
		labTitle = (TextView) findViewById(R.id.title);
		text_all = (TextView) findViewById(R.id.text_all);
		text_success = (TextView) findViewById(R.id.text_success);
		text_waiting = (TextView) findViewById(R.id.text_waiting);
		text_fail = (TextView) findViewById(R.id.text_fail);
		btnUpload = (Button) findViewById(R.id.upload_ture);
		btnClear = (Button) findViewById(R.id.upload_flase);
		btnAll = (RelativeLayout) findViewById(R.id.btn_all);
		btnSuccess = (RelativeLayout) findViewById(R.id.btn_success);
		btnFail = (RelativeLayout) findViewById(R.id.btn_fail);
		btnWaiting = (RelativeLayout) findViewById(R.id.btn_waiting);
		Button btnBack = (Button) findViewById(R.id.btn_back);

		cursor_all = (ImageView) findViewById(R.id.cursor_all);
		cursor_success = (ImageView) findViewById(R.id.cursor_success);
		cursor_waitting = (ImageView) findViewById(R.id.cursor_waitting);
		cursor_fail = (ImageView) findViewById(R.id.cursor_fail);

		cursor_all.setVisibility(View.VISIBLE);
		cursor_success.setVisibility(View.INVISIBLE);
		cursor_waitting.setVisibility(View.INVISIBLE);
		cursor_fail.setVisibility(View.INVISIBLE);


		btnBack.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created on the main thread, so handleMessage runs there. Message 1 means one file is
		// finished, whatever its outcome; message 2 means a row's state or progress changed.
		// Either one scrolls the list to uploadIndex.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {

				if (msg.what == 1) {
					adapter.notifyDataSetChanged();
					// With three listed files, finishing index 2 makes uploadIndex 3, and
					// StartNext then takes its end branch with the completion toast and a reload.
					if (autoSend) {
						uploadIndex++;
						StartNext();
					} else {
						// A single-file upload ends here and reloads the unfiltered list so the
						// new state shows.
						SetUploadState(false);
						Toast.makeText(UploadActivity.this, "上传完成",
								Toast.LENGTH_SHORT).show();

						ListCache("");

					}
				} else if (msg.what == 2) {
					adapter.notifyDataSetChanged();

				}
				// 滚动条滚动
				mListview.setSelection(uploadIndex);
			}
		};

		btnUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The service check comes before the local flag, so a background upload gets its
				// own message.
				if (mService != null && mService.getUploading()) {
					String notification = LocaleUtil.TransWord(UploadActivity.this, "BACKGROUND_UPLOAD", "后台正在上传中，请稍后再试");

					Toast.makeText(UploadActivity.this,
							notification,
							Toast.LENGTH_SHORT).show();
				} else if (uploading) {
					String notification = LocaleUtil.TransWord(UploadActivity.this, "UPLOADING", "正在上传中，请稍后再试");

					Toast.makeText(UploadActivity.this,
							notification,
							Toast.LENGTH_SHORT).show();
				} else {
					// Starts from the first row of whatever list is shown now, including a
					// filtered one.
					autoSend=true;
					uploadIndex = 0;
					Toast.makeText(UploadActivity.this, LocaleUtil.TransWord(UploadActivity.this, "START_UPLOAD", "开始上传"),
							Toast.LENGTH_SHORT).show();
					StartNext();
				}
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clear
				ClearCacheFile();
				// Showing the dialog does not wait for an answer, so this recount runs at once;
				// confirming later reloads and recounts through ListCache.
				StatCache();
			}

		});

		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignored during upload, because reloading would replace attachFileList under the
				// running uploadIndex.
				if (uploading) return;
				cursor_all.setVisibility(View.VISIBLE);
				cursor_success.setVisibility(View.INVISIBLE);
				cursor_waitting.setVisibility(View.INVISIBLE);
				cursor_fail.setVisibility(View.INVISIBLE);

				ListCache("");
			}
		});

		btnSuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (uploading) return;
				cursor_all.setVisibility(View.INVISIBLE);
				cursor_success.setVisibility(View.VISIBLE);
				cursor_waitting.setVisibility(View.INVISIBLE);
				cursor_fail.setVisibility(View.INVISIBLE);

				// Each fragment is appended to CacheUtil's query. State 4 is success, 5 is
				// failure, and 1 or 2 is waiting, the same grouping StatCache counts.
				ListCache(" and state=4");
			}
		});

		btnFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (uploading) return;
				cursor_all.setVisibility(View.INVISIBLE);
				cursor_success.setVisibility(View.INVISIBLE);
				cursor_waitting.setVisibility(View.INVISIBLE);
				cursor_fail.setVisibility(View.VISIBLE);

				ListCache(" and state=5");
			}
		});

		btnWaiting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (uploading) return;

				cursor_all.setVisibility(View.INVISIBLE);
				cursor_success.setVisibility(View.INVISIBLE);
				cursor_waitting.setVisibility(View.VISIBLE);
				cursor_fail.setVisibility(View.INVISIBLE);


				ListCache(" and ( state=1 or state=2)");
			}
		});
		

		// Must come before ListCache, which calls notifyDataSetChanged on the adapter.
		setAdapter();
		ListCache("");

		// 连接服务
		bindService(new Intent(UploadActivity.this, CoreService.class), mConnection, BIND_AUTO_CREATE);
		
		InitLocale();
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	/**
	 * Counts over the whole cache (empty filter) whatever tab is shown. A state outside 1, 2, 4
	 * and 5 counts only toward all; states 4, 5, 1 and 3 give all 4, success 1, fail 1 and waiting
	 * 1.
	 */
	private void StatCache() {
		List<FormFile> list = CacheUtil.lstCacheFile(this,"");
		int all = list.size();
		int success = 0;
		int fail = 0;
		int waiting = 0;

		for (FormFile attach : list) {
			switch (attach.getState()) {
			case 5:
				++fail;
				break;
			case 2:
				++waiting;
				break;
			case 1:
				++waiting;
				break;
			case 4:
				++success;
				break;
			}
		}

		text_all.setText(all + "");
		text_success.setText(success + "");
		text_fail.setText(fail + "");
		text_waiting.setText(waiting + "");

	}

	/**
	 * The argument is a condition starting with " and", or empty for every record; this also
	 * refreshes the totals through StatCache.
	 */
	private void ListCache(String str) {
		attachFileList.clear();
		attachFileList.addAll(CacheUtil.lstCacheFile(this,str));

		adapter.notifyDataSetChanged();


		// Builds the translated prefix, the count and the translated suffix; with the default
		// words and three records it reads 查询到3条记录.
		Toast toast = Toast.makeText(this,String.format(LocaleUtil.TransWord(this, "FIND", "查询到") + "%d"+ LocaleUtil.TransWord(this, "FILES", "条记录"),attachFileList.size()),
				Toast.LENGTH_SHORT);  
		toast.setGravity(Gravity.CENTER, 0, 0);  
		toast.show(); 
		StatCache();
	}

	private void setAdapter() {
		adapter = new UploadAdapter(this, attachFileList);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mService != null && mService.getUploading()) {
					String notification = LocaleUtil.TransWord(UploadActivity.this, "BACKGROUND_UPLOAD", "后台正在上传中，请稍后再试");

					Toast.makeText(UploadActivity.this,
							notification,
							Toast.LENGTH_SHORT).show();
				} else if (uploading) {
					String notification = LocaleUtil.TransWord(UploadActivity.this, "UPLOADING", "正在上传中，请稍后再试");

					Toast.makeText(UploadActivity.this,
							notification,
							Toast.LENGTH_SHORT).show();
				} else {
					// Marks the tapped record waiting in memory and turns off autoSend so the
					// chain stops after this file.
					uploadIndex = position;
					attachFileList.get(uploadIndex).setState(1);
					autoSend=false;
					Toast.makeText(UploadActivity.this, LocaleUtil.TransWord(UploadActivity.this, "START_UPLOAD", "开始上传"),
							Toast.LENGTH_SHORT).show();
					StartNext();
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void StartNext() {
		// Past the end of the list, the run finishes: the buttons come back, a toast shows and the
		// unfiltered list reloads.
		if (uploadIndex < attachFileList.size()) {
			SetUploadState(true);
			new AttachThread().start();
		} else {
			SetUploadState(false);

			Toast.makeText(UploadActivity.this, LocaleUtil.TransWord(UploadActivity.this, "UPLOAD_COMPLETE", "上传完成"),
					Toast.LENGTH_SHORT).show();

			ListCache("");

		}
	}

	/**
	 * One thread per file; it touches the UI only by posting messages to handler.
	 */
	public class AttachThread extends Thread {

		public void run() {

			// Checked again because the list may have changed since StartNext ran.
			if (uploadIndex < attachFileList.size()) {
				FormFile attach = attachFileList.get(uploadIndex);


				// A null record or a missing file is skipped without changing its cached state,
				// and message 1 keeps the chain moving.
				if (attach == null) {
					SendMessasge(1, "");
				} else if (!attach.getFile().exists()) {
					SendMessasge(1, "");
				} else if (attach.getState() == 4 && CloudUtil.CheckFile(UploadActivity.this, attach.getFile()).getInt("id") == 200) {
					// 已上传且服务器校验通过，跳过
					SendMessasge(1, "");
					return;
				} else {

					// The row shows as uploading from zero progress before the network call.
					attach.setProgress(0);   // 从头开始上传
					attach.setState(2);
					SendMessasge(2, "");// 上传中

					try {
						
						CloudJsonObject json = CloudUtil.UploadFile(UploadActivity.this, attach);

						// Success needs id 200 from both the upload and the file check that
						// follows; any other result is stored as state 5.
						if (json != null && json.getInt("id") == 200) {
							// 检查文件
							CloudJsonObject json_checkfile = CloudUtil
									.CheckFile(UploadActivity.this,
											attach.getFile());
							if (json_checkfile.getInt("id") == 200) {
								attach.setProgress(100);
								CacheUtil.setCacheFile(UploadActivity.this, attach, 4);// 成功
							} else {
								attach.setProgress(0);
								CacheUtil.setCacheFile(UploadActivity.this, attach, 5);// 失败
							}
						} else {
							CacheUtil.setCacheFile(UploadActivity.this, attach, 5);// 失败
						}
						SendMessasge(2, "");// 上传结束
					} catch (Exception e) {
						// An exception stores failure and skips message 2, but message 1 below
						// still advances the chain.
						CacheUtil.setCacheFile(UploadActivity.this, attach, 5);// 失败
					}

					SendMessasge(1, "");
				}
			}
		}

		/**
		 * The notice string goes into the Bundle, but handleMessage reads only what.
		 */
		private void SendMessasge(int what, String notice) {
			Bundle data = new Bundle();
			data.putString("notice", notice);
			Message msg = new Message();
			msg.what = what;
			msg.setData(data);// 附带的数据放在Bundle中
			handler.sendMessage(msg);
		}

	}

	/**
	 * Hiding upload and clear during a run keeps either one from starting alongside the worker
	 * thread.
	 */
	private void SetUploadState(boolean state) {

		uploading = state;

		if (uploading) {
			btnUpload.setVisibility(View.INVISIBLE);
			btnClear.setVisibility(View.INVISIBLE);
		} else {
			btnUpload.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.VISIBLE);
		}
	}
	
	public void ClearCacheFile() {

		int cacheSize = attachFileList.size();

		Dialog dialog = new AlertDialog.Builder(UploadActivity.this)
				.setTitle(LocaleUtil.TransWord(this, "CLEAR_FILES", "确认清除缓存图片") + "?")
				.setMessage(LocaleUtil.TransWord(this, "CLEAR_NOTICE", "缓存图片清除后将无法恢复"))
				.setPositiveButton(LocaleUtil.TransWord(this, "YES", "确认"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears the cached records, reloads the now empty list, then
								// clears temporary files through SystemUtil.
								CacheUtil.clrCacheFile(UploadActivity.this);
								// 重新从缓存中获取
								ListCache("");
								
								SystemUtil.ClearTempFile(true);
							}
						})
				.setNegativeButton(LocaleUtil.TransWord(this, "NO", "取消"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							
							}

						}).create();
		dialog.show();
	}

	/**
	 * Replaces each label with the translation for its key; the trailing comments give the default
	 * wording.
	 */
	public void InitLocale() {

		LocaleUtil.TransTextView(this, R.id.page_title, "IMAGE_CACHE"); //图片缓存
		LocaleUtil.TransTextView(this, R.id.all, "ALL"); //全部
		LocaleUtil.TransTextView(this, R.id.success, "SUCCESS"); //成功
		LocaleUtil.TransTextView(this, R.id.waiting, "WAITING"); //待传
		LocaleUtil.TransTextView(this, R.id.fail, "FAIL"); //失败
		LocaleUtil.TransButton(this, R.id.upload_ture, "UPLOAD"); // 上传
		LocaleUtil.TransButton(this, R.id.upload_flase, "CLEAR"); // 清除

	}



}
