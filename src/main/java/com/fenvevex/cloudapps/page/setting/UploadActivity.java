/*
 * Shows the upload queue of locally cached files and uploads them one at a time to the server.
 * CacheUtil supplies the rows as FormFile objects, filtered by state: 1 or 2 is waiting, 4 is
 * success and 5 is failure. The upload button starts AttachThread on the current row, the thread
 * posts messages to the handler, and message 1 advances uploadIndex and calls StartNext until the
 * list runs out. attachFileList is shared by the adapter, the UI thread and the upload threads.
 * The page binds UploadService so it can refuse to start while that service reports an upload in
 * progress.
 */
package com.fenvevex.cloudapps.page.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.FileAction;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.apps.service.UploadService;
import com.fenvevex.cloudapps.util.CacheUtil;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.LocaleUtil;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.button.BottomButton;
import com.fenvevex.cloudapps.view.widget.cell.UploadAdapter;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadActivity extends BasePage {
	private ListView mListview;
	private UploadAdapter adapter;
	private TextView text_all;
	private TextView text_success;
	private TextView text_waiting;
	private TextView text_fail;
	private RelativeLayout btnAll;
	private RelativeLayout btnSuccess;
	private RelativeLayout btnWaiting;
	private RelativeLayout btnFail;
	private BottomButton btnUpload;
	private BottomButton btnClear;
	private ImageView cursor_all;
	private ImageView cursor_success;
	private ImageView cursor_waitting;
	private ImageView cursor_fail;
	/**
	 * The adapter holds this same list object, so its contents are replaced in place rather than
	 * the field being reassigned.
	 */
	private List<FormFile> attachFileList = new ArrayList<FormFile>();
	private boolean autoSend = true; // 自动定义，判断是否在循环上传
	private boolean uploading = false; // 是否正在上传
	private int uploadIndex = 0; // 当前需要进行上传的列

	/**
	 * Created at the end of onCreate, after initData, so nothing posts messages before an upload
	 * is started.
	 */
	private Handler handler;

	/**
	 * Stays null until onServiceConnected runs and again after a disconnect, so callers check for
	 * null before asking it for state.
	 */
	UploadService mService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initEvent();
		initData();

		// Message 1 means the current item is done and the next one should start, and message 2
		// means only the row display changed. Each page instance has its own handler, so threads
		// post only to the instance that started them.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) { // 返回成功，进行下一个上传
					adapter.notifyDataSetChanged();
					if (autoSend) {
						uploadIndex++;
						StartNext();
					} else {
						SetUploadState(false);
						Toast toast = Toast.makeText(UploadActivity.this, "上传完成", 1500);
						toast.show();
						ListCache("");
					}
				} else if (msg.what == 2) { // 开始上传，刷新窗口，显示上传中
					adapter.notifyDataSetChanged();
				}

				// Scrolls the list to the row being processed after every message, including the
				// refresh-only message 2.
				mListview.setSelection(uploadIndex);
			}
		};

	}

	/**
	 * Starts with the "all" tab's cursor visible, matching the unfiltered ListCache call in
	 * initData.
	 */
	private void initView() {
		View v = View.inflate(getApplicationContext(), R.layout.activity_upload, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(v);

		initBottomBar();

		mListview = (ListView) findViewById(R.id.update_list);

		text_all = (TextView) findViewById(R.id.text_all);
		text_success = (TextView) findViewById(R.id.text_success);
		text_waiting = (TextView) findViewById(R.id.text_waiting);
		text_fail = (TextView) findViewById(R.id.text_fail);
		btnAll = (RelativeLayout) findViewById(R.id.btn_all);
		btnSuccess = (RelativeLayout) findViewById(R.id.btn_success);
		btnFail = (RelativeLayout) findViewById(R.id.btn_fail);
		btnWaiting = (RelativeLayout) findViewById(R.id.btn_waiting);
		cursor_all = (ImageView) findViewById(R.id.cursor_all);
		cursor_success = (ImageView) findViewById(R.id.cursor_success);
		cursor_waitting = (ImageView) findViewById(R.id.cursor_waitting);
		cursor_fail = (ImageView) findViewById(R.id.cursor_fail);

		cursor_all.setVisibility(View.VISIBLE);
		cursor_success.setVisibility(View.INVISIBLE);
		cursor_waitting.setVisibility(View.INVISIBLE);
		cursor_fail.setVisibility(View.INVISIBLE);
	}

	private void initBottomBar() {
		btnUpload = new BottomButton(this, "开始上传");
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Service 正在后台上传时，不允许重复操作
				if (mService != null && mService.getUploading() == true) {
					String notification = LocaleUtil.TransWord(UploadActivity.this, "BACKGROUND_UPLOAD", "后台正在上传中，请稍后再试");
					Toast toast = Toast.makeText(UploadActivity.this, notification, 1500);
					toast.show();
					return;
				} else if (uploading == true) {
					String notification = LocaleUtil.TransWord(UploadActivity.this, "UPLOADING", "正在上传中，请稍后再试");
					Toast toast = Toast.makeText(UploadActivity.this, notification, 1500);
					toast.show();
					return;
				}
				// 设置标记，进行上传
				autoSend = true;
				// Restarts from the first row of whatever list is shown, so a filtered tab uploads
				// only those rows.
				uploadIndex = 0;
				Toast toast = Toast.makeText(UploadActivity.this, LocaleUtil.TransWord(UploadActivity.this, "START_UPLOAD", "开始上传"), 1500);
				toast.show();
				StartNext();
			}
		});
		getBottomBar().addButton(btnUpload);

		btnClear = new BottomButton(this, "清除缓存");
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClearCacheFile();
				// The dialog only opens here; deletion happens on confirm, where ListCache reloads
				// both the list and the counts.
				StatCache();
			}
		});
		getBottomBar().addButton(btnClear);

	}

	private void initEvent() {

		// Each tab moves the cursor marker and reloads the list with a state condition, while
		// StatCache keeps counting all files.
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				cursor_all.setVisibility(View.INVISIBLE);
				cursor_success.setVisibility(View.VISIBLE);
				cursor_waitting.setVisibility(View.INVISIBLE);
				cursor_fail.setVisibility(View.INVISIBLE);

				ListCache(" and state=4");
			}
		});
		btnFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				cursor_all.setVisibility(View.INVISIBLE);
				cursor_success.setVisibility(View.INVISIBLE);
				cursor_waitting.setVisibility(View.VISIBLE);
				cursor_fail.setVisibility(View.INVISIBLE);

				// Waiting covers both state 1 and state 2, matching the grouping in StatCache.
				ListCache(" and ( state=1 or state=2)");
			}
		});
	}

	private void initData() {
		setTitle("缓存文件");
		// The adapter must exist before ListCache runs, because ListCache calls
		// adapter.notifyDataSetChanged.
		setAdapter();
		ListCache("");

		Intent intent = new Intent(this, UploadService.class);
		// The binding is released in onDestroy.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);// 绑定服务
	}

	// 退出时解绑服务
	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			UploadService.LocalBinder binder = (UploadService.LocalBinder) service;
			mService = binder.getService();
		}
	};

	// 计数缓存情况
	private void StatCache() {
		// Counts come from an unfiltered query, so the tab totals stay the same whichever tab is
		// selected.
		List<FormFile> list = CacheUtil.lstCacheFile(this, "");
		int nAll = list.size();
		int nSuc = 0;
		int nFail = 0;
		int nWait = 0;
		for (FormFile attach : list) {
			// Any state other than 1, 2, 4 or 5 counts only toward the total; for example, states
			// 1, 2, 4, 5 and 3 give all 5, waiting 2, success 1 and failure 1.
			switch (attach.getState()) {
			case 1: // 等待中
			case 2:
				nWait++;
				break;
			case 4: // 上传成功
				nSuc++;
				break;
			case 5: // 上传失败
				nFail++;
				break;
			}
		}
		text_all.setText("" + nAll);
		text_success.setText("" + nSuc);
		text_fail.setText("" + nFail);
		text_waiting.setText("" + nWait);
	}

	/**
	 * 获取离线缓存的照片
	 */
	private void ListCache(String filter) {
		// The filter is a condition fragment starting with " and " that is passed to CacheUtil; an
		// empty string lists every cached file.
		List<FormFile> files = CacheUtil.lstCacheFile(this, filter);
		// Locks the same list that currentAttach reads from the upload thread, so that thread
		// never sees it half cleared.
		synchronized (attachFileList) {
			attachFileList.clear();
			attachFileList.addAll(files);
		}
		adapter.notifyDataSetChanged();
		Toast toast = Toast.makeText(
				this,
				String.format(LocaleUtil.TransWord(this, "FIND", "查询到") + "%d"
						+ LocaleUtil.TransWord(this, "FILES", "条记录"), attachFileList.size()), 1500);
		toast.show();
		// Refreshes the counters on every reload, so any change to the list updates the counts
		// too.
		StatCache();
	}

	/**
	 * 处理查询后的数据绑定
	 */
	private void setAdapter() {
		adapter = new UploadAdapter(this, attachFileList);
		mListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// 尝试开始下一个上传
	public void StartNext() {
		// With three rows, indexes 0, 1 and 2 each start a thread; after the third one finishes,
		// uploadIndex is 3 and the run ends, reloading the full list.
		if (uploadIndex < attachFileList.size()) {
			SetUploadState(true);
			AttachThread thread = new AttachThread();
			thread.start();
		} else {
			SetUploadState(false);
			Toast toast = Toast.makeText(this, LocaleUtil.TransWord(this, "UPLOAD_COMPLETE", "上传完成"), 1500);
			toast.show();
			ListCache("");
		}
	}

	// 设置是否上传的状态
	private void SetUploadState(boolean state) {
		// Hides both buttons while uploading, so a second run or a cache clear cannot start
		// mid-upload.
		uploading = state;
		if (uploading) { // 上传过程中
			btnUpload.setVisibility(View.INVISIBLE);
			btnClear.setVisibility(View.INVISIBLE);
		} else {
			btnUpload.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 清除本地缓存图片
	 */
	public void ClearCacheFile() {
		Dialog attachDialog = new AlertDialog.Builder(this)
				.setTitle(LocaleUtil.TransWord(this, "CLEAR_FILES", "确认清除缓存图片") + "?")
				.setMessage(LocaleUtil.TransWord(this, "CLEAR_NOTICE", "缓存图片清除后将无法恢复"))
				.setPositiveButton(LocaleUtil.TransWord(this, "YES", "确认"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the cache records first, then reloads the now-empty list and its
						// counts.
						CacheUtil.clrCacheFile(UploadActivity.this);
						ListCache("");
						SystemUtil.ClearTempFile(true);// 同时清除临时文件
					}
				}).setNegativeButton(LocaleUtil.TransWord(this, "NO", "取消"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		attachDialog.show();
	}

	/**
	 * Returns null when uploadIndex is past the end, for example when the list was reloaded with
	 * fewer rows after the thread started.
	 */
	private FormFile currentAttach() {
		synchronized (attachFileList) {
			return uploadIndex < attachFileList.size() ? attachFileList.get(uploadIndex) : null;
		}
	}

	/**
	 * 发送线程进行上传
	 */
	public class AttachThread extends Thread {
		/**
		 * Handles exactly one row, uploadIndex, and always ends by posting message 1 so the
		 * handler moves on, whether the row was skipped, already confirmed, uploaded or failed.
		 */
		@Override
		public void run() {
			if (uploadIndex < attachFileList.size()) {
				final FormFile attach = currentAttach();
				if (attach == null) {
					handler.sendEmptyMessage(1);
				} else {
					// A cached entry whose file has been deleted is skipped without changing its
					// state.
					if (!attach.getFile().exists()) {
						handler.sendEmptyMessage(1);
					} else {
						// A row already marked successful is checked on the server by name and
						// size, and it is uploaded again only if that check does not return id
						// 200.
						if (attach.getState() == 4) { // 确定状态为成功后，再查询1次，如果确认文件已经存在，上传成功
							File file = attach.getFile();
							Map<String, String> params = new HashMap<String, String>();
							params.put("filename", file.getName());
							params.put("size", Long.toString(file.length()));
							CloudJsonObject result = FileAction.checkFile(getApplicationContext(), "CheckFile", params);
							if (result.getInt("id") == 200) { // 上传成功
								handler.sendEmptyMessage(1);
								return;
							}
						}
						// Marks the row in progress and posts message 2 so the list shows the
						// change before the upload begins.
						attach.setProgress(0);
						attach.setState(2);
						handler.sendEmptyMessage(2);
						try {
							FileAction.uploadFile(UploadActivity.this, attach, new HttpRequest.OnHttpResponse() {
								@Override
								public void httpResponse(CloudJsonObject result) {
									// An upload response of id 200 is confirmed by a second
									// CheckFile query on a separate thread, and only then is the
									// row stored as state 4 with progress 100.
									if (result != null && result.getInt("id") == 200) { // 上传成功
										final File file = attach.getFile();
										final Map<String, String> params = new HashMap<String, String>();
										params.put("filename", file.getName());
										params.put("size", Long.toString(file.length()));
										new Thread(new Runnable() {
											@Override
											public void run() {
												CloudJsonObject checkResult = FileAction.checkFile(getApplicationContext(), "CheckFile", params);
												if (checkResult.getInt("id") == 200) {
													attach.setProgress(100);
													CacheUtil.setCacheFile(UploadActivity.this, attach, 4); // 设置为成功状态
												} else {
													attach.setProgress(0);
													CacheUtil.setCacheFile(UploadActivity.this, attach, 5); // 设置为失败状态
												}
											}
										}).start();
									} else {
										CacheUtil.setCacheFile(UploadActivity.this, attach, 5); // 设置为失败状态
									}
									// Refreshes the rows after the response; states written later
									// by the confirming thread appear on a following refresh.
									handler.sendEmptyMessage(2);
								}
							});
						} catch (Exception e) {
							// An exception from uploadFile marks the row failed, and the run still
							// continues to the next row.
							CacheUtil.setCacheFile(UploadActivity.this, attach, 5); // 设置为失败状态
						}
						// Posted once uploadFile returns or throws, which advances the queue.
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
