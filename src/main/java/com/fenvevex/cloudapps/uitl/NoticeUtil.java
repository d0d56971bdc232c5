/*
 * Builds and posts status-bar notifications, one per category id, with vibration and sound chosen
 * from switches in the "userpwd" shared preferences, and clears the attendance notification while
 * recording when that happened. SendNotice uses the id both to pick a sound resource and as the id
 * passed to notify, so a newer notice of the same category replaces the one already shown. Tapping
 * any notification it posts opens MainActivity. CancelAttendanceNotice writes
 * "attendance_notice_time" to the same preferences file that SendNotice reads its switches from.
 */
package com.fenvevex.cloudapps.uitl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.MainActivity;
import com.fenvevex.cloudapps.application.MyApplication;

import java.util.Date;

/**
 * 通知工具类
 */
public class NoticeUtil {
	/**
	 * These values are also the notification ids given to notify and cancel, so each category
	 * shows at most one notification at a time.
	 */
	public static Integer NOTICE_SYSTEM=1;        //系统通知
	public static Integer NOTICE_DEBUG=2;        //调试通知
	public static Integer NOTICE_DESKTOP=3;      //桌面刷新通知
	public static Integer NOTICE_MESSAGE=4;	     //信息通知
	public static Integer NOTICE_ATTENDANCE=5;   //考勤通知
	public static Integer NOTICE_ATTACH_UPLOAD=6;//上传附件通知
	public static Integer NOTICE_BULLTIN=7;      //公告通知
	public static Integer NOTICE_WAITING_TASK=8; //待办通知
	
	/**
	 * 发送通知
	 * @param ctx Context
	 * @param id Integer
	 * @param ticker String
	 * @param title String
	 * @param content String
	 */
	public static void SendNotice(Context ctx,Integer id,String ticker,String title,String content){
		SharedPreferences preferences=ctx.getSharedPreferences("userpwd",Context.MODE_PRIVATE);
		
		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

		int icon = R.drawable.logo160;        // 通知栏图标
		CharSequence tickerText = ticker; // 通知栏显示的内容
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when);
		
		// Clearing defaults means no system default sound, vibration or light is used unless a
		// flag is added, and only the vibration flag below ever adds one.
		notification.defaults=0;
		
		//设置通知的事件消息
		boolean voiceSwitch = preferences.getBoolean("notice_voice",true);	//声音
		
		// Both switches read as on when the user has never set them.
		boolean shakeSwitch = preferences.getBoolean("notice_shake",true);	//震动
		if(shakeSwitch){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		
		MyApplication applicationContext = (MyApplication)ctx.getApplicationContext(); 
		CharSequence contentTitle = title; // 通知栏标题
		CharSequence contentText = content; // 通知栏内容
		Intent notificationIntent = new Intent(ctx, MainActivity.class); // 点击该通知后要跳转的Activity
		
		// A system notice gets no custom sound and shifts its text: the ticker becomes the title,
		// the title becomes the body, and content is not shown. Debug, desktop, upload and any
		// other id fall into the last branch and use the same resource number as a message notice.
		if(id==NOTICE_MESSAGE){
			notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131034115");
		}else if(id==NOTICE_ATTENDANCE){
			notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131034116");
		}else if(id==NOTICE_BULLTIN){
			notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131034113");		
		}else if(id==NOTICE_WAITING_TASK){
			notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131034117");		
		}else if(id==NOTICE_SYSTEM){
			contentTitle = ticker;
			contentText = title;
		}else{
			notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131034115");		
		}
		// Turning the voice switch off removes whichever sound the branches above chose, including
		// the message sound given to other ids.
		if(!voiceSwitch){
			notification.sound = null;
		}
		// Every call builds the same intent for MainActivity with request code 0, so all
		// categories share one equivalent PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(id, notification);	
	}
	
	/**
	 * 取消考勤通知并记录取消时间
	 * @param ctx Context
	 */
	public static void CancelAttendanceNotice(Context ctx){
		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		// Only the attendance notification is removed; notices of other categories stay visible.
		mNotificationManager.cancel(NOTICE_ATTENDANCE);
		
		SharedPreferences preferences=ctx.getSharedPreferences("userpwd",Context.MODE_PRIVATE);
		// Stores the cancel time as epoch milliseconds, and commit writes it before the method
		// returns.
		preferences.edit().putLong("attendance_notice_time", (new Date()).getTime()).commit();
	}
}
