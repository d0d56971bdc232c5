/*
 * Tab-like button for switching groups on a BasePage, inflated from a layout with a title, a badge
 * and an underline view. The caller selects or deselects it through showFlagLine. Selecting shows
 * the underline and colours the title and badge blue; deselecting hides the underline and colours
 * them black. setBadge shows a count.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

/**
 * 组切换按钮
 */
public class GroupButton extends LinearLayout {
    public String keyName;
    public String title = "";
    BasePage page;
    TextView labTitle;
    TextView labBadge;
    private View falgLine;

    public GroupButton(final BasePage page, String title, String keyName) {
        super(page);
        LayoutInflater inflater =
                (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toptoolbar_item, this);
        this.page = page;
        this.title = title;
        this.keyName = keyName;

        labTitle = (TextView) findViewById(R.id.lab_title);
        falgLine = (View) findViewById(R.id.falg_line);
        labBadge = (TextView) findViewById(R.id.lab_badge);
        labTitle.setText(title);
    }

    public void showFlagLine(boolean flag) {
        if (flag) {
            falgLine.setVisibility(View.VISIBLE);
            labTitle.setTextColor(getResources().getColor(R.color.textBlue));
            labBadge.setTextColor(getResources().getColor(R.color.textBlue));
        } else {
            // INVISIBLE rather than GONE keeps the underline's space, so the button's height stays
            // the same when the selection moves.
            falgLine.setVisibility(View.INVISIBLE);
            labTitle.setTextColor(getResources().getColor(R.color.black));
            labBadge.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void setBadge(Integer badge) {
        // badge must be non-null because toString is called on it directly; once shown, the badge
        // stays visible, since nothing here hides it again.
        labBadge.setText(badge.toString());
        labBadge.setVisibility(View.VISIBLE);
    }

}
