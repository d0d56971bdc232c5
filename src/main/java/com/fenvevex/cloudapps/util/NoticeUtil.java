/*
 * Posts status-bar notifications whose kind, one of the NOTICE ids, picks the sound and the tab
 * the main screen opens on. For system notices it also picks how title and text are laid out.
 * Sound and vibration follow the "notice_voice" and "notice_shake" preferences, and every notice
 * goes through the channel that Channel creates. The kind is also the notification id, so a new
 * notice of one kind replaces the one before it. CancelAttendanceNotice removes the attendance
 * notice and records when.
 */
package com.fenvevex.cloudapps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.xui.page.TabsPage;

import com.fenvevex.cloudapps.R;

import java.util.Date;

public class NoticeUtil {
	
	/**
	 * Each value is both the id passed to notify and the "id" extra given to the main activity.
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
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.logo160;
		long when = System.currentTimeMillis();
		NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, Channel(ctx))
				.setSmallIcon(icon).setTicker(ticker).setWhen(when);
		// Sound is chosen from the notice id below, and dropped there when this setting is off.
		if (userpwd.getBoolean("notice_voice", true)) {
			
		}
		if (userpwd.getBoolean("notice_shake", true)) {
			notification.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		
		CharSequence contentTitle = title;
		CharSequence contentText = content;
		Intent notificationIntent;
		// The main screen opens on the tab of the notice's kind (its page extra); other kinds leave
		// the current tab.
		int page = -1;
		if(id==NOTICE_MESSAGE){
			notification.setSound(Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.ding));
			page = TabsPage.TAB_CHAT;
		} else if(id==NOTICE_ATTENDANCE){
			notification.setSound(Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.bird));
		} else if(id==NOTICE_BULLTIN){
			notification.setSound(Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.beep));
			page = TabsPage.TAB_HOME;
		} else if(id==NOTICE_WAITING_TASK){
			notification.setSound(Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.longbell));
			page = TabsPage.TAB_TASK;
		} else if(id==NOTICE_SYSTEM){
			contentTitle = ticker;
			contentText = title;
		} else{
			notification.setSound(Uri
					.parse("android.resource://"+ ctx.getPackageName() + "/" + R.raw.ding));
		}
		// Turning voice off overrides whichever sound was chosen above.
		if (!userpwd.getBoolean("notice_voice", true)) {
			notification.setSound(null);
		}
		notificationIntent = new Intent(ctx, BaseApplication.self.getMainActivity());
		notificationIntent.putExtra("id", id);
		notificationIntent.putExtra("page", page);
		
		// Request code 0 and the same target class give every notice one shared PendingIntent, and
		// FLAG_UPDATE_CURRENT writes the newest id and page extras into it; FLAG_ONE_SHOT lets it
		// be sent once.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setContentIntent(contentIntent);

		// Tapping the notice removes it.
		notification.setAutoCancel(true);
		notification.setContentTitle(contentTitle).setContentText(contentText);
		mNotificationManager.notify(id, notification.build());
		
	}
	
	/** The app's notification channel (since Android 8 a notification without one is not shown). */
	public static String Channel(Context ctx) {
		// Creating a channel whose id already exists does not add a second one, so this can run
		// for every notice; before Android 8 only the id is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("cloudapps", ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return "cloudapps";
	}

	public static void CancelAttendanceNotice(Context ctx){
		
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id SendNotice posts attendance notices under.
		mNotificationManager.cancel(NOTICE_ATTENDANCE);
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		Date cancelTime = new Date();
		// Stored as milliseconds since the epoch; commit writes it before returning.
		userpwd.edit()
				.putLong("attendance_notice_time", cancelTime.getTime())
				.commit();
	}
}
