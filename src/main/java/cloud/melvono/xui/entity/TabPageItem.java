/*
 * Describes one tab: title, class to open, selected and normal icon values set together by
 * setIcon, and string parameters.
 */
package cloud.melvono.xui.entity;

import java.util.HashMap;
import java.util.Map;

public class TabPageItem {

    public String title;

    public int iconSelect;

    public int iconNormal;

    public Class clazz;

    /**
     * Starts empty, so entries can be added without a null check.
     */
    public Map<String, String> params = new HashMap<>();

    public TabPageItem(String title, Class clazz) {
        this.title = title;
        this.clazz = clazz;
    }

    public void setIcon(int iconSelect, int iconNormal) {
        this.iconSelect = iconSelect;
        this.iconNormal = iconNormal;
    }
}
