/*
 * A toolbar item, inflated from form_toolbar_item, that shows a title and a badge and opens
 * another page. The first constructor opens AppListPage for a child list of the form being edited.
 * It passes the parent record's id, name and table only once the form has been saved, and
 * otherwise shows a toast asking the user to save first. The second opens WebPage with a URL,
 * title and id. The third sets no click listener and no badge text. Pages are started with
 * startActivityForResult and request code 0, so the result returns to the hosting page's
 * onActivityResult.
 */
package cloud.melvono.xui.widget.button;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.AppListPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.view.BaseFormView;

public class ToolButton extends LinearLayout {

    /**
     * The first two constructors set this to the key they are given; the third uses the title
     * instead.
     */
    public String keyName;

    /**
     * Never assigned; the second constructor captures its url parameter in the click listener
     * instead.
     */
    String url;
    BasePage page;
    TextView labTitle;
    TextView labBadge;

    public ToolButton(BasePage page,
                      final String keyName,
                      final String title,
                      Integer badge,
                      final BaseFormView baseFormView,
                      final boolean readonly) {
        super(page);

        LayoutInflater inflater = (LayoutInflater) page
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toolbar_item, this);

        this.page = page;

        this.keyName = keyName;
        labTitle = (TextView) this.findViewById(R.id.lab_title);
        labBadge = (TextView) this.findViewById(R.id.lab_badge);

        labTitle.setText(title);
        // badge must not be null, since toString is called on it.
        labBadge.setText(badge.toString());

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(ToolButton.this.page,
                        AppListPage.class);
                // The child list is identified by keyName under "cloud", and "op" is set to "Page"
                // for the list page to read.
                intent.putExtra("cloud", keyName);
                intent.putExtra("op", "Page");

                // id, object and table are all set only for a form that already holds a record, so
                // an unsaved form gets the toast instead of a list with no parent.
                if (baseFormView != null
                        && baseFormView.id != null
                        && baseFormView.object != null
                        && baseFormView.table != null) {
                    intent.putExtra("pid", baseFormView.id);
                    // The parent's name comes from the key_name field of the form's object, and
                    // its table key goes in "pcloud".
                    intent.putExtra("pname", baseFormView.object.getString("key_name"));
                    intent.putExtra("pcloud", baseFormView.table.getKeyName());
                    // readonly is passed on so the child list follows the form's editing mode.
                    intent.putExtra("readonly", readonly);
                    ToolButton.this.page.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(ToolButton.this.page, "请先保存当前信息", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public ToolButton(BasePage page,
                      final String id,
                      final String keyName,
                      final Uri url,
                      final String title,
                      Integer badge,
                      final BaseFormView baseFormView,
                      final boolean readonly) {
        super(page);

        LayoutInflater inflater = (LayoutInflater) page
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toolbar_item, this);

        this.page = page;

        this.keyName = keyName;
        labTitle = (TextView) this.findViewById(R.id.lab_title);
        labBadge = (TextView) this.findViewById(R.id.lab_badge);

        labTitle.setText(title);
        labBadge.setText(badge.toString());

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(ToolButton.this.page, WebPage.class);
                // url is converted to a string because the extra is read as text; a null url would
                // fail here at click time.
                intent.putExtra("url", url.toString());
                intent.putExtra("title", title);
                intent.putExtra("id", id);
                ToolButton.this.page.startActivityForResult(intent, 0);

            }
        });

    }

    /**
     * Sets no listener and no badge text, so the badge shows whatever the layout holds until
     * setBadge is called.
     */
    public ToolButton(BasePage page, String title) {

        super(page);

        LayoutInflater inflater = (LayoutInflater) page
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_toolbar_item, this);

        this.page = page;

        this.keyName = title;
        labTitle = (TextView) this.findViewById(R.id.lab_title);
        labBadge = (TextView) this.findViewById(R.id.lab_badge);

        labTitle.setText(title);

    }

    /**
     * Changes only the text; visibility is controlled separately by setShowBadge.
     */
    public void setBadge(Integer val) {
        labBadge.setText(val.toString());
    }

    public void setShowBadge(boolean isShow) {
        if (isShow) {
            labBadge.setVisibility(VISIBLE);
        } else {
            // GONE removes the badge from layout so the title can use its space.
            labBadge.setVisibility(GONE);
        }

    }
}
