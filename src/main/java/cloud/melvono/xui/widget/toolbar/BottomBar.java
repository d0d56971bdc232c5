/*
 * Bottom bar that inflates widget_bottombar into itself and keeps two containers. Plain views
 * passed to addView go into the field container. Buttons passed to addButton go into the button
 * container, each with a background style taken in turn from a cycle of three.
 */
package cloud.melvono.xui.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cloud.melvono.xui.R;
import cloud.melvono.xui.widget.button.BottomButton;

public class BottomBar extends LinearLayout {
    private LinearLayout fieldView;
    private LinearLayout buttonView;
    private Context page;
    private boolean visiable;

    /**
     * Indexed by the current button count modulo 3, so styles repeat in this order.
     */
    int[] colors = {R.drawable.bottombutton_blue_style,
            R.drawable.bottombutton_red_style, R.drawable.bottombutton_yellow_style};

    public BottomBar(Context page)
    {
        super(page);
        initView(page);
    }

    public BottomBar(Context page, AttributeSet attrs)
    {
        super(page, attrs);
        initView(page);
    }

    public BottomBar(Context page, AttributeSet attrs, int defStyle)
    {
        super(page, attrs, defStyle);
        initView(page);
    }

    private void initView(Context page)
    {
        this.page=page;
        LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_bottombar, this);

        fieldView = (LinearLayout)findViewById(R.id.field_view);
        buttonView=(LinearLayout)findViewById(R.id.button_view);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the bar keeps its layout space.
     */
    public void  setVisiable(boolean visiableTrue){
        this.visiable = visiableTrue;
        if(visiableTrue) {
            this.setVisibility(View.VISIBLE);
        }else {
            this.setVisibility(View.INVISIBLE);
        }
    }

    public void addButton(BottomButton btn){

        // Adding a button shows the bar even after setVisiable(false).
        this.setVisibility(VISIBLE);


        // The count is read before the add, so buttons 0, 1, 2 and 3 get blue, red, yellow and
        // blue.
        btn.setBackgroundResource(colors[buttonView.getChildCount() % 3]);
        btn.setTextSize(16F);

        buttonView.addView(btn);
    }

    /**
     * Single-view adds are sent to fieldView instead of to this layout.
     */
    @Override
    public void addView(View view){
        fieldView.addView(view);
    }
}
