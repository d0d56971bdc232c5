/*
 * Lets the user choose which features of a navigation module show as quick entries, and keeps that
 * choice in preferences. The modules come from CloudUtil.LoadNavMenu and the first module's
 * features are laid out in the grid; features whose title matches a saved entry start as shown.
 * Tapping a grid item toggles its shown flag and records items the user turns off in mRemoveData.
 * saveData merges the shown grid items with saved entries that matched nothing in the current
 * module, drops titles found in mRemoveData, and writes the result through
 * PreferenceUtils.saveEntity. It runs on stop, on back, and before switching to another module
 * from the popup list.
 */
package com.fenvevex.cloudapps.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.adapter.ApplymenuAdapter;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonArray;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.PageUtil;
import com.fenvevex.cloudapps.uitl.PreferenceUtils;
import com.fenvevex.cloudapps.view.adapter.FastAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用模块-快捷入口添加页面
 */
public class HomeFastAdd extends BaseActivity implements View.OnClickListener {

	private List<String> mTitle = new ArrayList<String>();
	private Button mBack;
	private Button mSave;
	private TextView mChange;
	private TextView mFastTitle;
	private GridView mGrid;
	/**
	 * One list per feature group, each holding one map per feature with the entity under the key
	 * "fast".
	 */
	private ArrayList<ArrayList<HashMap<String, CommonEntity>>> mArrayList = new ArrayList<ArrayList<HashMap<String, CommonEntity>>>();
	/**
	 * Feature entities per group, in the same order as the groups in jsonArray.
	 */
	List<List<CommonEntity>> mData = new ArrayList<List<CommonEntity>>();
	/**
	 * Module objects in the order of the "rows" array, so a popup list position indexes straight
	 * into this list.
	 */
	private List<CloudJsonObject> menuData = new ArrayList<CloudJsonObject>();
	/**
	 * Flat list of every feature in the shown module, in group order; grid positions index into
	 * it.
	 */
	List<CommonEntity> mGridViewData = new ArrayList<CommonEntity>();
	Set<CommonEntity> mShowData = new HashSet<CommonEntity>();
	List<CommonEntity> mSaveLocalData = new ArrayList<CommonEntity>();
	/**
	 * Items the user turned off; saveData matches them against saved entries by title.
	 */
	List<CommonEntity> mRemoveData = new ArrayList<CommonEntity>();
	/**
	 * Saved entries, reloaded in ShowModule; entries that match a feature are removed, so what is
	 * left holds entries not found in this module.
	 */
	private List<CommonEntity> mOpenLocalData;
	private CloudJsonArray moduleList;// 存放模块名称和模块对应唯一标识
	CloudJsonArray jsonArray;
	private FastAdapter fastAdapter;

	@Override
	protected void onStop() {
		super.onStop();
		// Saving here keeps the selection when the screen is left without the back button.
		saveData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initEvent();
		initData();
		// fastAdapter is only set once initData has reached ShowModule, which needs a non-null
		// module list.
		if (fastAdapter!= null) {
			fastAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		setContentView(R.layout.faset_activity);
		mBack = (Button) findViewById(R.id.fast_back);
		mChange = (TextView) findViewById(R.id.fast_change);
		mFastTitle = (TextView) findViewById(R.id.fast_title);
		mGrid = (GridView) findViewById(R.id.fast_griaview);
		mGrid.setSelector(android.R.color.transparent);
	}

	private void initEvent() {
		mBack.setOnClickListener(this);
		mChange.setOnClickListener(this);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built on mGridViewData, so the clicked position indexes it
				// directly.
				CommonEntity bean = mGridViewData.get(position);
				if (bean.getIsShow()) {
					bean.setIsShow(false);
					mRemoveData.add(bean); //保存于删除的数据data中
				} else if (!bean.getIsShow()) {
					bean.setIsShow(true);
					// Turning an item back on before saving cancels its pending removal.
					mRemoveData.remove(bean);
				}
				fastAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initGridAdapter() {
		// ShowModule calls this first, so each module switch gets a new adapter.
		fastAdapter = new FastAdapter(mGridViewData, this);
		mGrid.setAdapter(fastAdapter);
		fastAdapter.notifyDataSetChanged();
	}

	/**
	 * 取出菜单模块的详情
	 */
	private void initData() {
		// Each row carries the "key_name" shown as a title and the "module_code" used to load that
		// module's features.
		moduleList = CloudUtil.LoadNavMenu(this).getJSONArray("rows");
		if (moduleList != null) {
			for (int i = 0; i < moduleList.length(); i++) {
				CloudJsonObject module = moduleList.getJSONObject(i);
				mTitle.add(module.getString("key_name"));
				menuData.add(module);
			}
			
			ShowModule(moduleList.getJSONObject(0), 0);//打开时显示第一个模块的快捷应用
		}

	}

	/**
	 * 根据传入的模块代码取得菜单下所有的快捷入口，并且初始化是否显示的条件
	 */
	public void ShowModule(CloudJsonObject module, int index) {
		initGridAdapter();
		// Reloaded on every module switch, because the matching below removes entries from this
		// list.
		mOpenLocalData = PreferenceUtils.openEntity(this);//取出打开页面时保存的本地Griaview中的item的值
		mFastTitle.setText(module.getString("key_name"));
		CloudJsonObject activeModule = module;
		CloudJsonObject totalData = null;
		totalData = CloudUtil.LoadModuleMenu(this, activeModule.getString("module_code"));//根据模块代码取得其下面所有的快捷入口
		if (totalData != null) {
			jsonArray = totalData.getJSONArray("rows");
		}
		if (jsonArray != null) {
			// Data from the previous module is cleared before the new groups are built.
			mGridViewData.clear();
			mArrayList.clear();//初始化数据
			mData.clear();//清空之前的数据
			for (int i = 0; i < jsonArray.length(); i++) {
				ArrayList<HashMap<String, CommonEntity>> arrayListForEveryGridView = new ArrayList<HashMap<String, CommonEntity>>();// 转化为带有标题和图片的数据结构
				List<CommonEntity> group = new ArrayList<CommonEntity>();// 取得结构化后的item
				CloudJsonObject jgroup = jsonArray.getJSONObject(i);
				// Each group's "featureList" holds the features; each one becomes a CommonEntity
				// with its title, icon and JSON.
				for (int j = 0; j < jgroup.getJSONArray("featureList").length(); j++) {
					HashMap<String, CommonEntity> hashMap = new HashMap<String, CommonEntity>();
					CloudJsonObject jfeature = jgroup.getJSONArray("featureList").getJSONObject(j);
					CommonEntity item = new CommonEntity();
					item.setNotice("item");
					item.setTitle(jfeature.getString("key_name"));
					String cloud = PageUtil.getCloudByUrl(jfeature.getString("url"));
					item.setIcon(cloud);
					item.setJsonObject(jfeature);
					// index is the module's position in menuData, 0 when the screen first opens.
					item.setModel(index);
					hashMap.put("fast", item);
					group.add(item);
					arrayListForEveryGridView.add(hashMap);
				}
				mData.add(group);
				for (CommonEntity commonEntity : group) {  //将保存本地的数据取出直接显示
					if (mOpenLocalData != null) {
						for (int j = 0; j < mOpenLocalData.size(); j++) {
							CommonEntity entity = mOpenLocalData.get(j);
							// Matching is by title only: a saved entry titled "Orders" marks this
							// module's "Orders" feature as shown and is taken out of
							// mOpenLocalData.
							if (entity.getTitle().equals(commonEntity.getTitle())) {
								commonEntity.setIsShow(true);
								mOpenLocalData.remove(j);//保存显示过后删除该项信息
							}
						}
					}
					// Every feature is added to the grid whether shown or not; the shown flag only
					// marks it.
					mGridViewData.add(commonEntity);
				}
				mArrayList.add(arrayListForEveryGridView);
			}
			fastAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			back();
		}
		if (v == mChange) {
			change(v);
		}
	}

	/**
	 * Adds each entity marked shown to mShowData; returns true in both branches.
	 */
	private boolean addListData() {
		if (mGridViewData != null) {
			for (CommonEntity commonEntity : mGridViewData) {
				if (commonEntity.getIsShow()) {
					mShowData.add(commonEntity);
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * 保存数据
	 */
	private boolean saveData() {
		// Rebuilt from scratch on each save.
		mSaveLocalData.clear();
		if (mGridViewData.size() != 0) {
			for (CommonEntity listEntity : mGridViewData) {
				if (listEntity.getIsShow()) {   //将选中的item数据取出
					mSaveLocalData.add(listEntity);
				}
			}
		}
		// Entries left here had no title match in the current module, so they are kept rather than
		// dropped with the module switch.
		if (mOpenLocalData != null && mOpenLocalData.size() != 0) {//将保存至的数据和之前保存在本地的数据整合在一起
			for (CommonEntity entity : mOpenLocalData) {
				entity.setIsShow(true);
				mSaveLocalData.add(entity);
			}
		}
		// Removes every saved entry whose title is in mRemoveData; y-- re-checks the index after a
		// removal shifts the list, so in [A, B, B] with B removed both copies go.
		for (int x = 0; x < mRemoveData.size(); x++) {//判断之前保存的数据中是否有被删除的信息，若有将其删除
			for (int y = 0; y < mSaveLocalData.size(); y++) {
				if (mRemoveData.get(x).getTitle().equals(mSaveLocalData.get(y).getTitle())) {
					mSaveLocalData.remove(y);
					y--;
				}
			}
		}
		// The result decides whether back() finishes and whether the popup switches module.
		Boolean saveEntity = PreferenceUtils.saveEntity(this, mSaveLocalData);//保存所有被选中的Item
		return saveEntity;
	}

	private void back() {
		boolean saveData = saveData();
		if (saveData) {
			finish();
		}
	}

	private void change(View v) {
		View view = View.inflate(this, R.layout.apply_menu, null);
		ListView menuList = (ListView) view.findViewById(R.id.pagemain_more_title);
		menuList.setSelector(android.R.color.transparent);
		ApplymenuAdapter menuAdapter = new ApplymenuAdapter(this, menuData);
		menuList.setAdapter(menuAdapter);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The popup is 40% of the screen width.
		double width = windowManager.getDefaultDisplay().getWidth() * 0.4;
		final PopupWindow popupWindow = new PopupWindow(view, (int) width, getListheight(menuAdapter, menuList));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Centered horizontally, then shifted 15 px left, 85 px from the top; on a 1080 px screen
		// the width is 432 and x = 540 - 216 - 15 = 309.
		popupWindow.showAtLocation(v, Gravity.TOP,
				windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2 - 15, 85);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CloudJsonObject cloudJsonObject = menuData.get(position);
				// Saving first keeps the current choices, because ShowModule clears the grid data.
				Boolean saveData = saveData();
				if (saveData) {
					ShowModule(cloudJsonObject, position);
					popupWindow.dismiss();
				}

			}
		});
	}
	
	
	/**
	 * Height is a fixed 40 plus each row's measured height plus the dividers between rows; 3 rows
	 * of 60 with 2 px dividers give 40 + 180 + 4 = 224.
	 */
	private int getListheight(ApplymenuAdapter adapter, ListView listView) {
		if (adapter != null) {
			int totalHeight = 40;
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			return totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		} else
			return 0;
	}

}
