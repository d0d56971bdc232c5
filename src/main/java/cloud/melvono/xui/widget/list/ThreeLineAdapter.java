/*
 * Shows the base adapter's row with its title and both subtitles, hides the icon and can show a
 * checkbox. When an unlock listener is set, taps on the unlocking view report the row's item to
 * it.
 */
package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ThreeLineAdapter extends BaseListAdapter {
    boolean haveCheckBox;

    public ThreeLineAdapter(Activity context) {
        super(context);
    }

    public ThreeLineAdapter(Activity context, boolean haveCheckBox) {
        super(context);
        this.haveCheckBox = haveCheckBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View retval = super.getView(position, convertView, parent);
        BaseViewHolder holder = (BaseViewHolder) retval.getTag();
        // The checkbox is only made visible here, never hidden, so without the flag its visibility
        // is whatever the base adapter set.
        if (haveCheckBox) {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        holder.icon.setVisibility(View.GONE);
        if (unClockViewOnClickListener != null) {
            // A new click listener is set on each bind, replacing the old one, so a recycled row
            // reports the item for its current position.
            holder.unlocking.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    unClockViewOnClickListener.doUnclock(getItem(position));
                }
            });
        }
        return retval;

    }

    public static Integer Height = 60;
}
