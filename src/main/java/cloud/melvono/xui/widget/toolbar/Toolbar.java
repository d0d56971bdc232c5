package cloud.melvono.xui.widget.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;

/**
 * Horizontally scrolling strip that inflates widget_toolbar into itself. Views passed to addButton
 * are appended to the inner bar_view container in call order, and getBarView exposes that
 * container for other changes.
 */
public class Toolbar extends HorizontalScrollView {

    private BasePage page;
    private LinearLayout barView;

    public Toolbar(BasePage page) {
        super(page);

        final LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_toolbar, this);
        this.page = page;

        barView = (LinearLayout) findViewById(R.id.bar_view);
    }

    public LinearLayout getBarView() {
        return barView;
    }

    public void addButton(View btn) {
        barView.addView(btn);
    }

    /**
     * This only delegates to the superclass and adds no scroll handling.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
