/*
 * A transparent header button with blue text and a height from DensityUtil.dip2px for 40, stored
 * in size. setIcon turns it into a size by size square with the given background.
 */
package cloud.melvono.xui.widget.button;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import cloud.melvono.xui.R;
import cloud.melvono.xui.util.DensityUtil;

public class TopButton extends Button {

    int size = 0;

    public TopButton(Context page) {
        super(page);

        size = DensityUtil.dip2px(page, 40);

        this.setTextSize(16);
        this.setTextColor(getResources().getColor(R.color.textBlue));

        this.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Width follows the text, height is size; the 10 px margins apply only to this text form.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size);
        lp.setMargins(10, 10, 10, 10);
        this.setLayoutParams(lp);

    }

    public void setIcon(int rid) {
        this.setBackgroundResource(rid);

        // These new parameters replace the earlier ones, so the icon form loses the 10 px margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        this.setLayoutParams(lp);
    }

}
