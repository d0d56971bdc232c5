/*
 * Looks up a drawable resource by a name derived from a code and sets it on an ImageView.
 * getIdentifier returns 0 when no drawable has that name, and the view is then left unchanged.
 */
package cloud.melvono.page.util;

import android.app.Activity;
import android.widget.ImageView;

public class IconManager
{
	public static void setCloudIcon(Activity ctx, ImageView view, String cloud)
	{
		if (cloud != null)
		{
			// Brackets become underscores and the result is lowercased, e.g. "A[b]" becomes
			// "a_b_".
			String s = cloud.replace("[", "_").replace("]", "_").toLowerCase();
			int res_id = ctx.getResources().getIdentifier(s, "drawable", ctx.getApplication().getPackageName());
			if (res_id > 0)
			{
				view.setImageResource(res_id);
			}
		}
	}

	public static void setFeatureIcon(Activity ctx, ImageView view, String module_code)
	{
			// Same bracket replacement as setCloudIcon, but the case is kept and the input is not
			// checked for null.
			String s = module_code.replace("[", "_").replace("]", "_");
			int res_id = ctx.getResources().getIdentifier(s, "drawable", ctx.getApplication().getPackageName());
			if (res_id > 0)
			{

				view.setImageResource(res_id);
			}
		
	}
	
	public static void setModuleIcon(Activity ctx, ImageView view, String module_code)
	{
		// Module icons are drawables named with an "icon_" prefix, e.g. code "crm" looks up
		// "icon_crm".
		int res_id = ctx.getResources().getIdentifier("icon_" + module_code, "drawable", ctx.getApplication().getPackageName());
		if (res_id > 0)
		{
			view.setImageResource(res_id);
		}
	}

}
