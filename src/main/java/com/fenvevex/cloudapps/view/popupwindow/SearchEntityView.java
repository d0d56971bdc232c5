/*
 * Shows a popup list of CommonEntity rows drawn by CommonListAdapter from entityList, with its
 * height set to 1.1 times the screen width. The constructor builds the list through setAdapter
 * before setting the content view, and the item click handler reads the entity at the clicked
 * position from the same entityList.
 */
package com.fenvevex.cloudapps.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.view.adapter.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchEntityView extends PopupWindow {

	private Context context;
	private List<CommonEntity> entityList = new ArrayList<CommonEntity>();

	@SuppressWarnings("deprecation")
	public SearchEntityView(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchView = inflater.inflate(R.layout.search_entity_view, null);
		ListView mListView = (ListView) searchView.findViewById(R.id.searchentity_view);
		this.setAdapter(mListView);		
		this.setContentView(searchView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight((int) (width * 1.1));// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(R.style.dialogWindowAnim);// 设置弹出窗体动画效果
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);// 实例化一个ColorDrawable颜色为半透明
	}
	
	private void setAdapter(ListView mListView) {
		
		// The table definition is loaded with an empty name and handed to the adapter together
		// with entityList, which starts empty.
		TableEntity table = CloudUtil.LoadTable(context, "");
		CommonListAdapter adapter = new CommonListAdapter((Activity)context, table, entityList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CommonEntity entity = (CommonEntity) entityList.get(position);				
			}
		});
	}
}
