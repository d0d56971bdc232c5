/*
 * Holds the data for one quick-action button: title, an icon given either as a string or as a
 * resource id, a click listener, a badge count and a free tag object. It creates no view; other
 * code reads these values through the getters and public fields.
 */
package cloud.melvono.xui.widget.button;

import android.view.View;

public class FastButton {

    private String title = "";
    public String icon = null;

    /**
     * -1 means no icon resource was given; only the Integer constructor sets it.
     */
    public int iconRid = -1;

    private View.OnClickListener listener;

     /**
      * Caller-owned value carried along with the button and never read here.
      */
     public Object tag;

    /**
     * Stays null unless a caller sets it.
     */
    public Integer badge;

    public FastButton(String title) {
        this.title = title;
    }

    public FastButton(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    /**
     * Unboxes rid into iconRid.
     */
    public FastButton(String title, Integer rid, View.OnClickListener listener) {
        this.title = title;
        this.iconRid = rid;
        this.listener = listener;
    }

    public FastButton(String title, String icon, View.OnClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    public void setOnClickListener(View.OnClickListener l) {
        listener = l;

    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    public String getTitle(){
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconRid(){
        return iconRid;
    }

}
