/*
 * A button for a horizontal bottom bar that takes an equal share of the row beside its siblings,
 * with white text.
 */
package cloud.melvono.xui.widget.button;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import cloud.melvono.xui.R;

public class BottomButton extends Button {

    public BottomButton(Context context, String title) {
        super(context);

        // Width 0 with weight 1 gives each such button the same width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Margins are in raw pixels, not density-independent units.
        param.setMargins(10, 8, 10, 8);

        this.setText(title);
        this.setLayoutParams(param);
        this.setTextSize(14);
        this.setTextColor(getResources().getColor(R.color.white));


    }

}
