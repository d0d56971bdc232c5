/*
 * Toolbar entry on a form page that shows a title and a badge count, in three variants chosen by
 * constructor. The related-list variant opens AppListPage for the keyName cloud with the parent
 * record's id, name, cloud and the readonly flag. It does so only when the form view has an id, an
 * object and a table, and otherwise shows a toast asking to save first. The uri variant opens a
 * WebPage with the url and title. The title-only variant inflates the same layout with no click
 * action. Both launches use startActivityForResult with request code 0.
 */
package com.fenvevex.cloudapps.view.widget.button;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.page.apps.AppListPage;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

/**
 * 工具栏按钮
 */
public class ToolButton extends LinearLayout {
    public String keyName;
    BasePage page;
    TextView labTitle;
    TextView labBadge;
    String url;


    public ToolButton(final BasePage page, final String keyName, final String title, Integer badge, final BaseFormView baseFormView, final boolean readonly) {
        super(page);
        LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toolbar_item, this);
        this.page = page;
        this.keyName = keyName;
        labTitle = (TextView) findViewById(R.id.lab_title);
        labBadge = (TextView) findViewById(R.id.lab_badge);
        labTitle.setText(title);
        // toString is called on badge here, so the first two constructors need a non-null badge.
        labBadge.setText(badge.toString());
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(page, AppListPage.class);
                intent.putExtra("cloud", keyName);
                intent.putExtra("op", "Page");
                // Each of these values is read just below, so a missing id, object or table leads
                // to the toast instead of a launch.
                if (baseFormView != null && baseFormView.id != null
                        && baseFormView.object != null && baseFormView.table != null) {
                    intent.putExtra("pid", baseFormView.id);
                    // pname takes the parent object's key_name field and pcloud the table's key
                    // name; they are sent with pid to identify the parent record.
                    intent.putExtra("pname", baseFormView.object.getString("key_name"));
                    intent.putExtra("pcloud", baseFormView.table.getKeyName());
                    intent.putExtra("readonly", readonly);
                    page.startActivityForResult(intent, 0);
                } else {
                    // 1500 is passed as the duration; this Toast is the app's own dialog class,
                    // not the platform one.
                    Toast.makeText(page, "请先保存当前信息", 1500).show();
                }
            }
        });
    }

    public ToolButton(final BasePage page, final String keyName, final Uri uri, final String title, Integer badge, final BaseFormView baseFormView, final boolean readonly) {
        super(page);
        LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toolbar_item, this);
        this.page = page;
        this.keyName = keyName;
        labTitle = (TextView) findViewById(R.id.lab_title);
        labBadge = (TextView) findViewById(R.id.lab_badge);
        labTitle.setText(title);
        labBadge.setText(badge.toString());
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This click needs no form state; it only forwards the uri and title captured at
                // construction.
                Intent intent = new Intent(page, WebPage.class);
                intent.putExtra("url", uri.toString());
                intent.putExtra("title", title);
                page.startActivityForResult(intent, 0);
            }
        });
    }

    public ToolButton(BasePage page, String title) {
        super(page);
        LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toolbar_item, this);
        this.page = page;
        // No separate key is given here, so keyName is set to the title.
        this.keyName = title;
        labTitle = (TextView) findViewById(R.id.lab_title);
        labBadge = (TextView) findViewById(R.id.lab_badge);
        // The badge keeps its layout default text until setBadge is called.
        labTitle.setText(title);
    }

    /**
     * Only changes the text; setShowBadge controls visibility separately.
     */
    public void setBadge(Integer badge) {
        labBadge.setText(badge.toString());
    }

    public void setShowBadge(boolean show) {
        if (show) {
            labBadge.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the badge's space entirely, so the title can take the freed room.
            labBadge.setVisibility(View.GONE);
        }
    }

}
