/*
 * Provides a collapsible section: an inflated title bar with title, badge, expand arrow and
 * toolbar sits over a list area that holds every child added through addView. Tapping the title
 * bar toggles setExpand, which shows or hides the list area and swaps the arrow icon and divider
 * line.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.button.IconButton;

import java.util.ArrayList;
import java.util.List;

public class AccordionView extends RelativeLayout {
    /**
     * Protected so subclasses can set it after construction; AccordionListView fills it from its
     * subtable.
     */
    protected String keyName;

    private TextView labTitle;
    private TextView labBadge;
    private LinearLayout listView;
    private RelativeLayout titleBar;
    private LinearLayout toolbar;
    private View lineView;
    private String badge;
    private boolean visiable;
    private Button btnExpand;
    protected Button subTableBtn;
    public BasePage page;
    private boolean expand = false;
    private List<View> fieldViewList = new ArrayList<>();
    /**
     * Counts views added through addView; FormView starts a new section only when the current one
     * is non-empty.
     */
    private int length = 0;

    public AccordionView(BasePage context, String keyName) {
        super(context);
        this.keyName = keyName;
        // Runs during construction, so subclass constructors can already call addView and
        // addButton.
        initView(context);
    }

    private void initView(BasePage context) {
        page = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_accordion, this);

        subTableBtn = (Button)findViewById(R.id.btn_subtab_fast_add);
        labTitle = (TextView)findViewById(R.id.lab_title);
        labBadge = (TextView)findViewById(R.id.lab_badge);
        listView = (LinearLayout)findViewById(R.id.list_view);
        titleBar = (RelativeLayout)findViewById(R.id.title_bar);
        lineView = findViewById(R.id.line_view);
        toolbar = (LinearLayout)findViewById(R.id.toolbar);
        btnExpand = (Button)findViewById(R.id.btn_expand);
        // Not clickable, so taps on the arrow are handled by the title bar's toggle listener.
        btnExpand.setClickable(false);

        titleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expand) {
                    setExpand(false);
                }
                else{
                    setExpand(true);
                }
            }
        });
    }

    public void setExpand(boolean open){
        // expand starts false, so the first title-bar tap opens the section whatever the layout's
        // initial state.
        expand = open;
        if(open){
            listView.setVisibility(VISIBLE);
            btnExpand.setBackgroundResource(R.drawable.icon_open);
            // The divider line shows only while the section is collapsed.
            lineView.setVisibility(GONE);
        }
        else{
            listView.setVisibility(GONE);
            btnExpand.setBackgroundResource(R.drawable.icon_close);
            lineView.setVisibility(VISIBLE);
        }
    }

    public String getKeyName(){
        return keyName;
    }

    public void setTitle(String title){
        labTitle.setText(title);
    }

    public void setTitleHide(){
        titleBar.setVisibility(GONE);
    }

    public void setTitleShow(){
        titleBar.setVisibility(VISIBLE);
    }

    public String getTitle(){
        return labTitle.getText().toString();
    }

    public void setBadge(String value){
        badge = value;
        // Any call shows the badge, even with an empty value, and nothing here hides it again.
        labBadge.setText(value);
        labBadge.setVisibility(VISIBLE);
    }

    /**
     * Buttons go into the toolbar in call order.
     */
    public void addButton(IconButton btn){
        toolbar.addView(btn);
    }

    // Child views go into the collapsible list area, not the layout itself
    @Override
    public void addView(View field){
        // Each call also records the view and bumps length; nothing here removes views or lowers
        // the count.
        fieldViewList.add(field);
        listView.addView(field);
        length++;
    }

    public int getLength(){
        return length;
    }
}
