package cloud.melvono.xui.widget.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the base adapter's row with only the title and first subtitle, hiding the icon and second
 * subtitle, and optionally a checkbox.
 */
public class TwoLineAdapter extends BaseListAdapter {
    private Context context;
    private boolean haveCheckBox;

    public TwoLineAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    public TwoLineAdapter(Activity context, boolean haveCheckBox) {
        super(context);
        this.haveCheckBox = haveCheckBox;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View retval = super.getView(position, convertView, parent);
        BaseViewHolder holder = (BaseViewHolder) retval.getTag();
        // The checkbox is only made visible here; when the flag is false its visibility is left as
        // the base adapter set it.
        if (haveCheckBox) {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        holder.icon.setVisibility(View.GONE);
        holder.subtitle2.setVisibility(View.GONE);
        return retval;

    }
}
