/*
 * Runs an attendance check-in screen. Two bottom buttons set the clock-in or clock-out tag and
 * start a submission whose path depends on the attendance type read from preferences. For photo
 * types 3 or 5 with no photo yet, the camera opens first; onActivityResult compresses the shot on
 * a worker thread and posts message 1, which records the address as remark and calls upload.
 * upload may watermark and send the photo on another thread, then posts message 2, and the
 * main-thread handler builds the request from the current location. The entity map and imageFile
 * carry state between these steps and are not cleared between submissions.
 */
package com.fenvevex.cloudapps.page.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.action.action.FileAction;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.entity.EventBean;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.util.CacheUtil;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.MapPage;
import com.fenvevex.cloudapps.view.widget.button.BottomButton;
import com.fenvevex.cloudapps.view.widget.field.ImageFieldView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignPage extends MapPage{
	/**
	 * Holds the camera output path, replaced by the compressed file's path after compression.
	 * Non-null means a photo exists: submit then skips the camera and upload sends the file. It is
	 * reset to null when no photo was taken or compression failed.
	 */
	private String imageFile;//待压缩的部分照片的路径
	private TableEntity table;
	/**
	 * Collects request fields across steps and is never cleared, so an "images" key from an
	 * earlier upload stops upload from sending the photo again.
	 */
	private Map<String,String> entity=new HashMap<String,String>();
	private Handler handler;
	private Integer attendanceTag=0;//考勤标记，0未考勤,1:上班考勤,2:下班考勤
	/**考勤方式: 1:精准考勤  2:GPS签到  3:拍照考勤  5:拍照GPS签到*/
	private Integer attendanceType=2;//默认GPS签到
	SharedPreferences userpwd;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		@SuppressWarnings("unused") String timeStamp = sDateFormat.format(new Date());

		setTitle("考勤签到");
		userpwd=getSharedPreferences("userpwd",0);
		// The fallback here is 1 when the preference is missing, which replaces the field's
		// initial value of 2.
		attendanceType=userpwd.getInt("attendance_type", 1);//考勤方式:1:精准考勤  2:gps签到  3:拍照考勤  5:拍照GPS签到
		initBottomBar();	//底部按钮栏
		AppAction.loadTable(this, "punch_record", new AppAction.OnTableResponse() {
			
			@Override
			public void tableResponse(TableEntity table) {
				SignPage.this.table=table;
				
			}
		});
		
		// Runs on the main thread and receives worker-thread results: -1 means compression failed,
		// 1 means a compressed photo is ready, 2 means the photo upload step is finished.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==-1){
					hideProgress();
					alertDialog("图片处理失败");
				}else if(msg.what==1){
					// The remark must be set before upload, because upload uses entity's remark as
					// the second watermark line.
					if(location != null){
						entity.put("remark", location.getAddress());
					}else{
						entity.put("remark","定位失败 ");
					}
					upload();
				}else if(msg.what==2){
					// Photo types send the whole record as an "Add" form on punch_record with
					// review_state 4; other types use the "CheckIn" request below.
					if(attendanceType == 3 || attendanceType == 5){
						showProgress();
						entity.put("tag", attendanceTag.toString());
						entity.put("punch_type", "1");
						entity.put("attendanceType", attendanceType.toString());
						entity.put("review_state", "4");

						if(location != null) {//判断定位是否为空
							if (TextUtils.isEmpty(location.getAddress())) {
								SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,address=null");
							}

							String gps = String.format("%.6f,%.6f",location.getLatitude(), location.getLongitude());
							if (TextUtils.isEmpty(gps)) {
								SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,gps=null");
							}

							entity.put("remark", location.getAddress());
							// The order is longitude, latitude, then address, for example
							// "116.4,39.9,<address>", which is the reverse of the gps string
							// above.
							entity.put("gps_params", location.getLongitude()+","+location.getLatitude()+","+
									location.getAddress());
							AppAction.SubmitForm(SignPage.this, "Add", "punch_record", entity, new HttpRequest.OnHttpResponse()
							{

								@Override
								public void httpResponse(CloudJsonObject result)
								{
									// A result id of 200 means success. The compressed photo is
									// then added to the cache uploader, and the dialog confirms
									// the sign-in.
									if (result.getInt("id") == 200)
									{
										if (imageFile != null)
										{
											CacheUtil.addCacheFile(SignPage.this, new FormFile(imageFile));
											CacheUtil.startUploadCache(SignPage.this);
										}
										alertDialog("签到成功", true);
									}
									else
									{
										// On any other id, the server's remark becomes the title
										// of the fallback options dialog.
										NoticeToPhoto(result.getString("remark"));
									}
									hideProgress();
								}
							});
						}else {
							hideProgress();
							alertDialog("定位失败！");
						}
					}else {

						entity.put("tag", attendanceTag.toString());
						entity.put("attendance_type", "1");

						if(location != null){//判断定位是否为空
							if(TextUtils.isEmpty(location.getAddress())) {
								SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,address=null");
							}

							String gps = String.format("%.6f,%.6f", location.getLatitude(), location.getLongitude());
							if(TextUtils.isEmpty(gps)) {
								SystemUtil.PrintGPSLog(9,"SignPage的upload方法执行,gps=null");
							}

							entity.put("lat", String.valueOf(location.getLatitude()));
							entity.put("lng", String.valueOf(location.getLongitude()));
							entity.put("delay", "5");
							// The accuracy is truncated, not rounded: 12.8 becomes "12".
							Double accuracy = Double.valueOf(location.getAccuracy());//定位精度//Accuracy
							int accuracy_int = accuracy.intValue();
							entity.put("accuracy", String.valueOf(accuracy_int));

							String provider = location.getProvider();//当前的位置信息由什么提供的：GPS还是lbs
							// Maps "lbs" to "3", "gps" to "1" and any other non-empty provider to
							// "2". An empty or null provider is stored unchanged.
							if(!TextUtils.isEmpty(provider)){
								if(TextUtils.equals("lbs", provider)){
									provider = "3";
								}else if(TextUtils.equals("gps", provider)){
									provider = "1";
								}else {
									provider = "2";
								}
							}
							entity.put("provider", provider);
							entity.put("battery", CloudUtil.BATTERY);

							AppAction.SubmitForm2(SignPage.this, "CheckIn", entity, new HttpRequest.OnHttpResponse()
							{
								@Override
								public void httpResponse(CloudJsonObject result)
								{
									if (result.getInt("id") == 200)
									{
										if (imageFile != null)
										{
											CacheUtil.addCacheFile(SignPage.this, new FormFile(imageFile));
											CacheUtil.startUploadCache(SignPage.this);
										}
										alertDialog("签到成功", true);
									}
									else
									{
										NoticeToPhoto(result.getString("remark"));
									}
									hideProgress();
								}
							});
						}else {
							hideProgress();
							alertDialog("定位失败！");
						}
					}
				}
			}
		};
		
	}

	private void initBottomBar()
	{
		BottomButton btnArrive = new BottomButton(this, "上班签到");
		btnArrive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is 1 for clock-in and 2 for clock-out, and it is sent as the "tag"
				// field.
				attendanceTag = 1;
				submit();

			}
		});
		getBottomBar().addButton(btnArrive);

		BottomButton btnLeave = new BottomButton(this, "下班签到");
		btnLeave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attendanceTag = 2;
				submit();
			}
		});
		getBottomBar().addButton(btnLeave);
	}

	/**
	 * 调用系统摄像机拍照
	 */
	private void OpenCamera()
	{
		// Uses request code 1. onActivityResult checks neither the request code nor the result
		// code; it relies on imageFile and on the file's existence.
		imageFile = ImageFieldView.callCamera(this, 1);
	}

	private void failDailog(final List<EventBean> eventList, String cause)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(cause).setItems(EventBean.getTitles(eventList), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which indexes eventList in the order NoticeToPhoto added the entries, so type 6
				// opens the manual punch_record add form and type 7 retakes the photo.
				EventBean action = eventList.get(which);
				if (action.getType() == 6)
				{
					Intent intent = new Intent(SignPage.this, AppFormPage.class);
					intent.putExtra("cloud", "punch_record[add]");
					intent.putExtra("op", "Add");
					startActivity(intent);
				}
				else if (action.getType() == 7)
				{
					OpenCamera();
				}
			}
		});
		dialog.show();
	}

	private void NoticeToPhoto(String cause)
	{
		List<EventBean> eventList = new ArrayList<EventBean>();
		SharedPreferences userpwd = getSharedPreferences("userpwd", 0);
		// A value of 0 offers both the form and the photo options, 1 offers only the photo, and 2
		// offers only the form. Any other value produces a dialog with no items.
		Integer abnormal_handle = userpwd.getInt("abnormal_handle", 0);
		if (abnormal_handle == 0)
		{
			eventList.add(new EventBean(6));
			eventList.add(new EventBean(7));
		}
		else if (abnormal_handle == 1)
		{
			eventList.add(new EventBean(7));
		}
		else if (abnormal_handle == 2)
		{
			eventList.add(new EventBean(6));
		}
		failDailog(eventList, cause);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (imageFile != null)
		{
			showProgress();
			File file = new File(imageFile);
			// A missing or empty file means the camera returned without a picture, so the user
			// must press a sign-in button again.
			if (!file.exists() || file.length() <= 0)
			{
				hideProgress();
				alertDialog("您还未拍照，请重新签到");
				imageFile = null;
			}
			else
			{
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						// Decoding and compressing run off the main thread. The result is passed
						// back through the handler because the UI may only be touched on the main
						// thread.
						Bitmap image = BitmapFactory.decodeFile(imageFile);
						String pathUrl=SystemUtil.comp(image);
						if (!TextUtils.isEmpty(pathUrl))
						{
							imageFile = pathUrl;
							handler.sendEmptyMessage(1);
						}
						else
						{
							imageFile = null;
							handler.sendEmptyMessage(-1);
						}
					}
				};
				thread.start();
			}
		}
	}

	private void submit()
	{
		SystemUtil.PrintLog(4,"打卡方式"+attendanceType);
		// Reports the attendance type to Bugly as a caught exception on every submit.
		CrashReport.postCatchedException(new Exception("signPage---" + attendanceType));


		// Non-photo types, and photo types that already have a photo, go straight to upload.
		if (imageFile == null && (attendanceType == 3 || attendanceType == 5))
		{
			OpenCamera();
		}
		else
		{
			upload();
		}

	}
	private void upload()
	{
		showProgress();
		// Sends the photo only while no "images" key is stored. Otherwise it goes straight to
		// message 2.
		if (imageFile != null&&entity.get("images")==null)
		{
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					File file = new File(imageFile);
					// The watermark has two lines: the current time in yyyy-MM-dd HH:mm format and
					// the remark (address or failure text).
					String watermark = ConvertUtil.DataToString(new Date(), "yyyy-MM-dd HH:mm");
					SystemUtil.AddWaterMark(SignPage.this, file, new String[] { watermark, entity.get("remark") });
					CloudJsonObject result = FileAction.AddFile(SignPage.this, "punch_record", file);
					// If the file upload fails, "images" stays unset but message 2 is still sent,
					// so the sign-in goes ahead without an image.
					if (result.getInt("id") == 200)
					{
						entity.put("images", result.getJSONObject("params").getString("key_name"));
					}
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		}
		else
		{
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}
}
