/*
 * Bottom bar whose inflated layout holds two containers, one for fields and one for buttons. The
 * one-argument addView is overridden to send views into the field container instead of this
 * layout. Each added button gets a background chosen by its position, and adding one also makes
 * the bar visible again.
 */
package com.fenvevex.cloudapps.view.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.widget.button.BottomButton;

public class BottomBar extends LinearLayout {
	private Context page;
	private LinearLayout fieldView;
	private LinearLayout buttonView;
	private boolean visiable;
	/**
	 * Three background styles, picked in turn by button position.
	 */
	int[] colors = new int[] { R.drawable.bottombutton_blue_style, R.drawable.bottombutton_red_style, R.drawable.bottombutton_yellow_style };
	
	public BottomBar(Context context) {
		super(context);
		initView(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		this.page = context;
		LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		service.inflate(R.layout.widget_bottombar, this);
		// These lookups run after inflation because the containers only exist once the layout is
		// inflated into this view.
		fieldView = (LinearLayout) this.findViewById(R.id.field_view);
		buttonView = (LinearLayout) this.findViewById(R.id.button_view);
	}
	
	/**
	 * 设置是否显示
	 * @param visiable
	 */
	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
		if (visiable) {
			this.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE hides the bar but keeps the space it takes in the layout.
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 添加按钮
	 * @param button
	 */
	public void addButton(BottomButton button){
		this.setVisibility(View.VISIBLE);
		// The style index is the button count before adding, taken modulo 3: buttons 1 to 3 get
		// entries 0, 1, 2 and the fourth wraps back to 0.
		button.setBackgroundResource(colors[buttonView.getChildCount() % 3]);
		button.setTextSize(16);
		buttonView.addView(button);
	}
	
	/**
	 * 添加控件
	 */
	@Override
	public void addView(View view) {
		// Only this one-argument form is redirected to the field container.
		fieldView.addView(view);
		
	}

}
