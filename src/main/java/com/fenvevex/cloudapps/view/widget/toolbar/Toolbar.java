/*
 * Horizontally scrolling toolbar inflated from a layout. Buttons are appended in order to its
 * inner linear container, so a row wider than the screen can be scrolled sideways. getBarView
 * hands out that same container for direct changes.
 */
package com.fenvevex.cloudapps.view.widget.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class Toolbar extends HorizontalScrollView {
	private LinearLayout barView;
	
	@SuppressWarnings("unused")
	private BasePage page;

	public Toolbar(BasePage page) {
		super(page);
        LayoutInflater service =
                (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        service.inflate(R.layout.widget_toolbar, this);
        this.page = page;
        // The lookup must follow inflation, since the bar container only exists once the layout is
        // inflated into this view.
        barView = (LinearLayout) this.findViewById(R.id.bar_view);
	}
	
	/**
	 * 获取barView
	 * @return
	 */
	public LinearLayout getBarView() {
		return barView;
	}
	
	/**
	 * 添加按钮
	 * @param button
	 */
	public void addButton(View button){
		// Each button goes at the end of the row, after those added before it.
		barView.addView(button);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// Only forwards to the base class, so scrolling behaves as in a plain
		// HorizontalScrollView.
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
