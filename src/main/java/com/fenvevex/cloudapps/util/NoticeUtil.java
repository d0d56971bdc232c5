package com.fenvevex.cloudapps.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.page.home.MainActivity;

import java.util.Date;

public class NoticeUtil {
	
	/**
	 * These ids double as notification ids, so a new notice of a kind replaces the previous one of
	 * the same kind.
	 */
	public static Integer NOTICE_SYSTEM = 1;		//系统缓存数据变更，进行系统数据同步
	public static Integer NOTICE_DEBUG = 2;			//系统报错信息
	public static Integer NOTICE_DESKTOP = 3;		//	桌面更改信息
	public static Integer NOTICE_MESSAGE = 4;		//新消息通知
	public static Integer NOTICE_ATTENDANCE = 5;	//考勤提醒信息
	public static Integer NOTICE_ATTACH_UPLOAD = 6;	//附件上传失败信息
	public static Integer NOTICE_BULLTIN = 7;		//新通知公告
	public static Integer NOTICE_WAITING_TASK = 8;		//待办事宜
	
	public static void SendNotice(Context ctx, Integer id, String ticker , String title, String content){
		
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(ns);
		int icon = R.drawable.logo160;
		CharSequence tickerText = ticker;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Sound is not governed by this setting; it is chosen from the notice id below.
		if (userpwd.getBoolean("notice_voice", true)) {
			
		}
		if (userpwd.getBoolean("notice_shake", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		CharSequence contentTitle = title;
		CharSequence contentText = content;
		Intent notificationIntent;
		// Integer is compared by reference; this matches only for ids boxed from small values that
		// share the cached instances.
		if(id==NOTICE_MESSAGE){
			notification.sound = Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.ding);
		} else if(id==NOTICE_ATTENDANCE){
			notification.sound = Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.bird);
		} else if(id==NOTICE_BULLTIN){
			notification.sound = Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.beep);
		} else if(id==NOTICE_WAITING_TASK){
			notification.sound = Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.longbell);
		} else if(id==NOTICE_SYSTEM){
			// System notices get no sound, and they show ticker as the title and title as the
			// text.
			contentTitle = ticker;
			contentText = title;
		} else{
			notification.sound = Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.ding);
		}
		notificationIntent = new Intent(ctx, MainActivity.class);
		notificationIntent.putExtra("id", id);
		
		// Request code 0 is shared by all kinds, so the extras of the newest notice decide what an
		// older pending intent carries.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		notification.contentIntent = contentIntent;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(id, notification);
		
	}
	
	public static void CancelAttendanceNotice(Context ctx){
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(ns);
		mNotificationManager.cancel(NOTICE_ATTENDANCE);
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		Date cancelTime = new Date();
		// The cancel time is kept so that later attendance reminders can refer to it.
		userpwd.edit()
				.putLong("attendance_notice_time", cancelTime.getTime())
				.commit();
	}
}
