package cloud.melvono.xui.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.widget.button.FastButton;
import cloud.melvono.xui.widget.button.TopButton;

/**
 * Title bar that inflates widget_titlebar into itself and looks up the back button, the toolbar
 * container, the title label and a divider line. setTitle writes to the label, addButton appends
 * TopButtons to the toolbar container in call order, and setLeftButton configures the existing
 * back button. Getters expose each of these views for further changes.
 */
public class TopBar extends RelativeLayout {

    private LinearLayout viewToolbar;
    private Button btnBack;
    private TextView labTitle;
    private View widget_titlebar_line;

    public TopBar(Context context) {
        super(context);

        init(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public void init(Context context){

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_titlebar, this);
        btnBack = (Button) findViewById(R.id.btn_back);
        viewToolbar = (LinearLayout) findViewById(R.id.view_toolbar);
        labTitle = (TextView) findViewById(R.id.lab_title);
        widget_titlebar_line = findViewById(R.id.widget_titlebar_line);
    }

    public void setTitle(String title){
        labTitle.setText(title);
    }

    public Button getLeftButton(){ return btnBack;}
    public View getLine(){ return widget_titlebar_line;}

    /**
     * The FastButton is not added to the view. Only its title and its click listener at the time
     * of this call are copied onto btnBack.
     */
    public void setLeftButton(FastButton btn){
        btnBack.setText(btn.getTitle());
        btnBack.setOnClickListener(btn.getOnClickListener());
    }


    public void addButton(TopButton btn){
        viewToolbar.addView(btn);
    }

    public LinearLayout getViewToolbar() {
        return viewToolbar;
    }

    public TextView getLabTitle() {
        return labTitle;
    }

    /**
     * This replaces only the field. The new TextView is not put into the layout, so later setTitle
     * calls write to it instead of the inflated label.
     */
    public void setLabTitle(TextView labTitle) {
        this.labTitle = labTitle;
    }
}
