/*
 * Shows a drawable chosen by name. Square brackets in the icon string become underscores and the
 * string is lowercased before the lookup in the app's drawable resources. For example, "Home[2]"
 * becomes "home_2_".
 */
package cloud.melvono.xui.widget.image;

import cloud.melvono.xui.page.BasePage;

public class IconView extends android.widget.ImageView {
  public IconView(BasePage page, String icon) {
    super(page);

    if (icon != null) {
      icon = icon.replace("[", "_").replace("]", "_").toLowerCase();
      int res_id =
          page.getResources().getIdentifier(icon, "drawable", page.getApplication().getPackageName());
      // getIdentifier returns 0 when no drawable matches, so an unknown or null name leaves the
      // view empty.
      if (res_id > 0) {
        this.setImageResource(res_id);
      }
    }

  }


}
