/*
 * A square button whose side is the value DensityUtil.dip2px returns for 40, used for both width
 * and height.
 */
package cloud.melvono.xui.widget.button;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import cloud.melvono.xui.util.DensityUtil;

public class IconButton extends Button {

    public IconButton(Context page) {
        super(page);

        int size = DensityUtil.dip2px(page, 40);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,
                size);
        this.setLayoutParams(lp);

    }
}
