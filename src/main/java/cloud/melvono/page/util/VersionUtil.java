/*
 * Decides whether to open UpdateActivity by comparing the installed version with "new_version" in
 * the "userpwd" preferences. A missing key defaults to the installed version, which compares equal
 * and means no update. Returns true only when it started the update screen.
 */
package cloud.melvono.page.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cloud.melvono.page.setting.UpdateActivity;
import cloud.melvono.util.SystemUtil;

public class VersionUtil
{
	public static boolean CheckUpload(Context ctx)
	{
		boolean started = false;
		String verName = SystemUtil.GetAppVersion(ctx);

		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		String newVersion = userpwd.getString("new_version", verName);

		if ((newVersion == null) || (newVersion.equals("")))
		{
			System.out.println("未找到版本文件");
		}
		else
		{
			System.out.println("verName:" + verName + " newVerison:" + newVersion);
			// Versions compare part by part, numeric parts by value.
			if (compareVersion(verName, newVersion) >= 0)
			{
				System.out.println("已是最新版本");
			}
			else
			{
				// The update screen opens only when the stored version is newer and need_update is
				// also set.
				boolean need_update = userpwd.getBoolean("need_update", false);
				if (need_update)
				{
					Intent intent = new Intent(ctx, UpdateActivity.class);

					ctx.startActivity(intent);
					started = true;
				}
			}
		}
		return started;
	}

	/**
	 * Returns negative, zero or positive. Missing trailing parts count as "0", so "1.2" equals
	 * "1.2.0", and "1.10" is newer than "1.9" because 10 > 9. Parts that are not numbers fall back
	 * to string order.
	 */
	private static int compareVersion(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++)
		{
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try
			{
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			}
			catch (NumberFormatException e)
			{
				c = sa.compareTo(sb);
			}
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}
}
