/*
 * Shows a full-width popup that lays out navigation modules in a grid of three per row. The
 * constructor inflates and configures the popup, installs a tap-above-to-dismiss handler and then
 * calls ShowMenu. ShowMenu reads the "rows" array from CloudUtil.LoadNavMenu and builds one
 * icon-and-name cell per entry. Each module cell carries its module object as its tag and shares
 * the caller's click listener, and the last row is padded with empty cells so widths stay even.
 */
package com.fenvevex.cloudapps.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.uitl.CloudJsonArray;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.DensityUtil;
import com.fenvevex.cloudapps.uitl.FormUtil;

public class NavMenuDialog extends PopupWindow {
	private View mMenuView;
	private LinearLayout layout_pop;
	private CloudJsonArray moduleList;
	private Activity context;
	private Button btn_pick_photo , btn_take_photo ,btn_cancel;  
	private View.OnClickListener moduleOnClick;
	private Handler handler;

	public NavMenuDialog(Activity context, View.OnClickListener moduleOnClick) {
		super(context);
		this.context = context;
		this.moduleOnClick = moduleOnClick;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mLayoutInflater.inflate(R.layout.dialog_navmenu, null);
		// ShowMenu appends its rows to this container, so it must be found before the ShowMenu
		// call at the end of the constructor.
		layout_pop=(LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dialogWindowAnim);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Touches are compared against the top edge of pop_layout, so releasing a finger anywhere
		// above the grid dismisses the popup; returning true consumes every touch that reaches the
		// root view.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		ShowMenu();
	}
	
	private void ShowMenu() {
		moduleList = CloudUtil.LoadNavMenu(context).getJSONArray("rows");
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screen_width = wm.getDefaultDisplay().getWidth();
		int total_padding=40;
		int item_padding=10;
		// Each cell's share of the width: for a 1080-pixel screen, (1080 - 40) / 3 - 10 = 336 with
		// integer division, then passed through DensityUtil.px2dip. The result is converted back
		// with dip2px for the icon size, and 20 is added first for the cell height to leave room
		// for the name.
		int module_size = DensityUtil.px2dip(context,(screen_width-total_padding)/3 - item_padding);//根据屏幕宽度来计算图标大小
		int module_width = DensityUtil.dip2px(context,module_size);
		int module_height = DensityUtil.dip2px(context,module_size+20);
		LinearLayout line_view = null;
		// Width 0 with weight 1 makes the cells of a row split its width evenly; this one
		// parameters object is shared by every cell, fillers included.
		LinearLayout.LayoutParams module_lp = new LinearLayout.LayoutParams(0, module_height, 1);//设置图标视图尺寸
		module_lp.gravity=Gravity.CENTER;
		module_lp.bottomMargin=10;
		module_lp.topMargin=10;
		module_lp.leftMargin=10;
		module_lp.rightMargin=10;
		LinearLayout.LayoutParams name_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置名称视图尺寸
		name_lp.gravity=Gravity.CENTER;
		if (moduleList != null) {
			for(int i=0;i<moduleList.length();i++)
			{
				if(i%3==0)
				{
					line_view = new LinearLayout(context);// 布局
					line_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,module_height));
					layout_pop.addView(line_view);
				}
				final CloudJsonObject module = moduleList.getJSONObject(i);
				LinearLayout module_view = new LinearLayout(context);// 布局
				module_view.setOrientation(LinearLayout.VERTICAL);
				module_view.setLayoutParams(module_lp);
				module_view.setOnClickListener(moduleOnClick);
				// Keeping the module as the tag lets the shared listener reach the entry from the
				// clicked view.
				module_view.setTag(module);
				line_view.addView(module_view);
	            ImageView module_image = new ImageView(context);
	            module_image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,module_width));
	            module_view.addView(module_image);
	            FormUtil.SetModuleIcon(context,module_image,module.getString("module_code"));
	            TextView module_name = new TextView(context);
	            module_name.setLayoutParams(name_lp);
	            module_name .setGravity(Gravity.CENTER);
	            module_name.setText(module.getString("key_name"));
	            module_name.setTextColor(context.getResources().getColor(R.color.black));
				module_view.addView(module_name);
			}
			// 用空白视图补齐最后一行
			int space_count=(3-moduleList.length()%3)%3;
			for(int i=0;i<space_count;i++)
			{
				final CloudJsonObject module = moduleList.getJSONObject(i);
				LinearLayout module_view = new LinearLayout(context);// 布局
				module_view.setLayoutParams(module_lp);
				line_view.addView(module_view);
			}
		}
	}
	
}
