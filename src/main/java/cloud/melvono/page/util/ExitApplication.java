/*
 * Keeps a static list of activities so that exit can finish all of them and end the process.
 * addActivity first drops entries that are already finishing, then appends the new one. exit
 * cancels all notifications, using the first listed activity as the Context, finishes each
 * activity and then calls System.exit(0), even when the list is empty.
 */
package cloud.melvono.page.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application
{

	/**
	 * Static list: finished activities are dropped from it when a new activity is added.
	 */
	private static List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication()
	{
	}

	// 单例模式中获取唯一的ExitApplication实例
	public static ExitApplication getInstance()
	{
		if (null == instance)
		{
			// Created lazily on first call through the private constructor.
			instance = new ExitApplication();
		}
		return instance;

	}

	// 添加Activity到容器中
	public static void addActivity(Activity activity)
	{
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext())
		{
			if (it.next().isFinishing())
			{
				it.remove();
			}
		}
		activityList.add(activity);
	}

	public void exit()
	{
		if (activityList.size() > 0)
		{
            // The first activity is used only to reach the notification service.
            NotificationManager notiManager=(NotificationManager)activityList.get(0).getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancelAll();
			
			for (Activity activity : activityList)
			{
				activity.finish();
			}
		}
		
		System.exit(0);
	}

}
