/*
 * A RelativeLayout with no behaviour beyond the constructor it inherits.
 */
package cloud.melvono.xui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class ProgressView extends RelativeLayout {

    public ProgressView(Context context) {
        super(context);
    }

}
