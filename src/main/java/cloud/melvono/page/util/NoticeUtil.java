package cloud.melvono.page.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.page.R;

import java.util.Date;

/**
 * 通知栏提醒（推送消息、考勤提醒）：点击打开主页面的page页签。
 * The ids double as notification ids, so a new notice of a kind replaces the previous one.
 */
public class NoticeUtil {
	public static Integer NOTICE_MESSAGE = 4;		//新消息通知
	public static Integer NOTICE_ATTENDANCE = 5;	//考勤提醒信息

	public static void SendNotice(Context ctx, Integer id, String ticker, String title, String content, int page) {
		Intent intent = new Intent(ctx, BaseApplication.self.getMainActivity());
		intent.putExtra("page", page);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, Channel(ctx));
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setTicker(ticker);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}

	/** The app's notification channel (since Android 8 a notification without one is not shown). */
	public static String Channel(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("cloudapps", ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return "cloudapps";
	}

	/** 取消考勤提醒，记下取消时间（考勤服务据此不再重复提醒） */
	public static void CancelAttendanceNotice(Context ctx) {
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTICE_ATTENDANCE);
		ctx.getSharedPreferences("userpwd", Context.MODE_PRIVATE).edit()
				.putLong("attendance_notice_time", new Date().getTime()).commit();
	}
}
