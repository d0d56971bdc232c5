/*
 * Shows the feature groups of one cloud module and lets the user switch modules through a popup
 * menu. onCreate binds the views, wires the header button, then loads the navigation menu rows
 * into menuData and displays the first module. ShowModule, reached at start-up or from a popup
 * item, clears and refills the two lists that were handed to ApplyListViewAdapter and then
 * notifies it. Those lists are never replaced, only cleared and refilled. The header "more" button
 * is hidden whenever fewer than two modules exist.
 */
package com.fenvevex.cloudapps.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.adapter.ApplyListViewAdapter;
import com.fenvevex.cloudapps.adapter.ApplymenuAdapter;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonArray;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.PageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyActivity extends BaseActivity {

	private TextView mTitlt;
	private ListView mListview;
	private ListView menuList;
	private TextView mMenu;

	private List<CloudJsonObject> menuData = new ArrayList<CloudJsonObject>();
	private ArrayList<ArrayList<HashMap<String, CommonEntity>>> mArrayList = new ArrayList<ArrayList<HashMap<String, CommonEntity>>>();
	private List<String> mListtitle = new ArrayList<String>();

	private ApplyListViewAdapter listViewAdapter;
	private CloudJsonObject activeModule;
	private CloudJsonArray jsonArray;
	private MyApplication app;
	private ProgressBar mWaiting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_activity);
		app = (MyApplication) this.getApplicationContext();
		initView();
		initEvent();
		initListviewData();
		hideMoreStr();
	}

	/**
	 * Hides the button only for exactly one module. The zero-module case is covered by the length
	 * < 2 check in initListviewData.
	 */
	private void hideMoreStr() {
		if (menuData.size() == 1) {
			mMenu.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mMenu = (TextView) findViewById(R.id.page_more);
		mWaiting = (ProgressBar) findViewById(R.id.prg_waiting);
		mTitlt = (TextView) findViewById(R.id.apply_title);
		mListview = (ListView) findViewById(R.id.apply_listview);
		mListview.setSelector(android.R.color.transparent);
	}

	private void initListviewData() {
		// The adapter is attached before any module is shown, because ShowModule calls
		// notifyDataSetChanged on it.
		listViewAdapter = new ApplyListViewAdapter(mArrayList, mListtitle, this);
		mListview.setAdapter(listViewAdapter);

		// If the menu has no "rows" array, the method returns before any module is shown, so the
		// title keeps its layout text and the list stays empty.
		CloudJsonArray moduleList = CloudUtil.LoadNavMenu(this).getJSONArray(
				"rows");

		if (moduleList != null) {
			for (int i = 0; i < moduleList.length(); i++) {
				CloudJsonObject module = moduleList.getJSONObject(i);
				menuData.add(module);
			}
			if (moduleList.length() < 2) {
				mMenu.setVisibility(View.GONE);
			}
		} else {
			return;
		}
		if (moduleList.length() > 0) {
			ShowModule(moduleList.getJSONObject(0));
		}
	}

	/**
	 * 
	 * 头部更多内容点击事件
	 */
	private void initEvent() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
	}

	/**
	 * 
	 * 显示弹出框菜单
	 */
	private void showPopupWindow(View v) {
		View view = View.inflate(this, R.layout.apply_menu, null);
		menuList = (ListView) view.findViewById(R.id.pagemain_more_title);
		menuList.setSelector(android.R.color.transparent);
		// The adapter is built from menuData itself, so a clicked position indexes straight back
		// into that list in onItemClick.
		ApplymenuAdapter menuAdapter = new ApplymenuAdapter(this, menuData);

		menuList.setAdapter(menuAdapter);
		// 在坐标居中显示
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		// The popup is 40% of the screen width and exactly as tall as its rows; for example, on a
		// 1080px screen it is 432px wide.
		final PopupWindow popupWindow = new PopupWindow(view,
				(int) (width * 0.4), getListheight(menuAdapter, menuList));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches dismiss the popup together with
		// setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset centres the popup and then shifts it 15px left, for example 540 - 216 - 15
		// = 309 on a 1080px screen; y is fixed at 85px from the top.
		popupWindow.showAtLocation(v, Gravity.TOP, windowManager
				.getDefaultDisplay().getWidth()
				/ 2
				- popupWindow.getWidth() / 2 - 15, 85);

		/**
		 * 设置listview选项条数据，点击显示相应模块
		 */
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				CloudJsonObject cloudJsonObject = menuData.get(position);
				ShowModule(cloudJsonObject);
				popupWindow.dismiss();

			}
		});

	}

	/**
	 * 
	 * 计算listview的高度，将数据和高度传递给popupwindow
	 */
	private int getListheight(ApplymenuAdapter apapter, ListView listView) {
		if (apapter == null) {
			return 0;
		} else {
			// Starts from 40px of padding, adds every row measured with an unspecified size, then
			// adds dividers between rows. For example, 3 rows of 60px with 2px dividers give 40 +
			// 180 + 4 = 224.
			int totalHeight = 40;
			for (int i = 0; i < apapter.getCount(); i++) {
				View listItem = apapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Dividers are counted as count - 1, so with zero rows the result is 40 minus one
			// divider height.
			totalHeight += listView.getDividerHeight() * (apapter.getCount() - 1);
			return totalHeight;
		}
	}

	/**
	 * 显示模块
	 */
	public void ShowModule(CloudJsonObject module) {

		mTitlt.setText(module.getString("key_name"));
		activeModule = module;
		// If LoadModuleMenu returns null, jsonArray keeps the array of the previously shown
		// module, and that module's groups are rebuilt under the new title.
		CloudJsonObject totalData = CloudUtil.LoadModuleMenu(this,activeModule.getString("module_code"));
		if (totalData != null) {
			jsonArray =totalData.getJSONArray("rows");
		}

		if (jsonArray != null) {

			mArrayList.clear();
			mListtitle.clear();
			// Notifying right after the clear lets the adapter see the empty state before the
			// lists are refilled.
			listViewAdapter.notifyDataSetChanged();
			for (int i = 0; i < jsonArray.length(); i++) {
				ArrayList<HashMap<String, CommonEntity>> arrayListForEveryGridView = new ArrayList<HashMap<String, CommonEntity>>();
				List<CommonEntity> group = new ArrayList<CommonEntity>();
				CloudJsonObject jgroup = jsonArray.getJSONObject(i);

				String title = jgroup.getString("key_name");
				// A group without a featureList stops the whole rebuild and shows its title as a
				// toast. Groups added before it remain and are notified to the adapter.
				if (jgroup.has("featureList")) {

					// A title is added only for a group that also adds a grid list, so mListtitle
					// and mArrayList stay index-aligned for the adapter.
					mListtitle.add(title);

					for (int j = 0; j < jgroup.getJSONArray("featureList").length(); j++) {
						HashMap<String, CommonEntity> hashMap = new HashMap<String, CommonEntity>();
						CloudJsonObject jfeature = jgroup.getJSONArray(
								"featureList").getJSONObject(j);
						CommonEntity item = new CommonEntity();
						item.setNotice("item");
						item.setTitle(jfeature.getString("key_name"));

						// The item's icon is derived from the feature's url by PageUtil; the full
						// feature JSON is kept on the entity as well.
						String cloud = PageUtil.getCloudByUrl(jfeature
								.getString("url"));
						item.setIcon(cloud);
						item.setJsonObject(jfeature);
						// Each grid cell is a one-entry map under the key "data".
						hashMap.put("data", item);
						group.add(item);
						arrayListForEveryGridView.add(hashMap);

					}
					mArrayList.add(arrayListForEveryGridView);

				} else {
					Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
					listViewAdapter.notifyDataSetChanged();
					return;
				}

			}

			hideMoreStr();
			listViewAdapter.notifyDataSetChanged();

		}
	}

}
