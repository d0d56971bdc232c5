/*
 * A tab-style button, built from the group_button layout, that shows a title, a badge and a flag
 * line. showFlagLine switches between the selected look, with the line visible and blue title and
 * badge text, and the unselected look, with the line hidden and black text. keyName and title are
 * kept as public fields so the owning group can tell its buttons apart.
 */
package cloud.melvono.xui.widget.button;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;

public class GroupButton extends LinearLayout {

    public String keyName;

    public String title = "";

    BasePage page;
    TextView labTitle;
    /**
     * The underline shown under the selected button.
     */
    private View falgLine;
    TextView labBadge;

    public GroupButton(BasePage context, String title, String keyName) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.group_button, this);

        this.page = context;

        this.title = title;
        this.keyName = keyName;
        labTitle = (TextView) this.findViewById(R.id.lab_title);
        falgLine = this.findViewById(R.id.falg_line);

        labBadge = (TextView) this.findViewById(R.id.lab_badge);

        labTitle.setText(title);
    }

    public void showFlagLine(boolean show) {
        if (show) {
            falgLine.setVisibility(VISIBLE);
            labTitle.setTextColor(getResources().getColor(R.color.textBlue));
            labBadge.setTextColor(getResources().getColor(R.color.textBlue));
        } else {
            // INVISIBLE rather than GONE keeps the line's space, so the button does not change
            // height when selection moves.
            falgLine.setVisibility(INVISIBLE);
            labTitle.setTextColor(getResources().getColor(R.color.black));
            labBadge.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Makes the badge visible with the count; cnt must not be null, and nothing here hides the
     * badge again.
     */
    public void setBadge(Integer cnt) {
        labBadge.setText(cnt.toString());
        labBadge.setVisibility(VISIBLE);
    }

}
