/*
 * Lists the feature groups of one module at a time and lets the user switch modules from the
 * title-bar menu. In select mode it also keeps a set of chosen features that is stored under the
 * "fastmenu" key. onCreate picks the mode from the "mode" extra and, in select mode, loads earlier
 * choices first so that showModule can mark them. initMenu asks for the navigation menu; its
 * response fills the menu and loads the first module. showModule then rebuilds the group list
 * behind the adapter. selectFeature and unselectFeature keep the choices keyed by URL, and
 * saveFastMenu writes them back.
 */
package com.fenvevex.cloudapps.page.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.api.data.LocalData;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.entity.AURL;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.entity.PageUri;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.MenuView;
import com.fenvevex.cloudapps.view.widget.button.TopButton;
import com.fenvevex.cloudapps.view.widget.grid.GroupGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyActivity extends BasePage {
	private ListView mListview;
	private GroupGridViewAdapter listViewAdapter;
	private MenuView menuView;
	private TopButton btnMenu;
	/**
	 * This is the same list instance the adapter receives in initView; showModule clears and
	 * refills it in place so the adapter keeps reading it.
	 */
	private List<CommonEntity> featureGroupArray = new ArrayList<CommonEntity>();
	CloudJsonObject nav = null;
	private List<String> mListtitle = new ArrayList<String>();
	private BasePage.PageMode mode;
	private MyApplication app;
	/**
	 * Entries are keyed by feature URL, so two features with the same URL count as one choice.
	 * loadFastMenu may replace this map with the stored one.
	 */
	Map<String,AURL> selectUrls = new HashMap<String,AURL>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		// Comparing from the constant side means a missing "mode" extra simply gives Normal mode.
		// loadFastMenu runs before initView so the choices exist before any module is drawn.
		if("select".equals(getIntent().getStringExtra("mode")))
		{
			mode = BasePage.PageMode.Select;
			loadFastMenu();
		}
		else
			mode = BasePage.PageMode.Normal;
		setTitle("应用读取中");
		initView();
		initMenu();
		// This progress indicator stays up until initNavMenuItem hides it after the navigation
		// menu arrives.
		showProgress();
	}

	public void initMenu() {
		btnMenu = new TopButton(this);
		btnMenu.setText("更多");
		getTitleBar().addButton(btnMenu);
		// Normal mode hides the left button; Select mode wires it to onBackClick so the choices
		// are saved before closing.
		if(mode==BasePage.PageMode.Normal)getTitleBar().getLeftButton().setVisibility(View.GONE);
		else
			getTitleBar().getLeftButton().setOnClickListener(onBackClick);
		menuView = new MenuView(this);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuView.show(arg0);
				
			}
		});
		// Called last so menuView already exists when the asynchronous response binds items into
		// it.
		loadNavMenu();
	}
	
	public void loadNavMenu()
	{
		AppAction.LoadNavMenu(this, new HttpRequest.OnHttpResponse() {
			
			@Override
			public void httpResponse(CloudJsonObject result) {
				nav = result;
				initNavMenuItem();
			}
		});
	}
	
	/**
	 * Shows progress, requests the module's menu by its module_code, and on reply shows it under
	 * the module's key_name as the page title.
	 */
	public void LoadModule(final CloudJsonObject module)
	{
		showProgress();
		String code = module.getString("module_code");
		final String title = module.getString("key_name");
		AppAction.LoadModuleMenu(this, code, new HttpRequest.OnHttpResponse() {
			
			@Override
			public void httpResponse(CloudJsonObject result) {
				showModule(title,result);
				hideProgress();
			}
		});
	}

	private void initView() {
		View applyView = View.inflate(getApplicationContext(),
				R.layout.activity_apply, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(applyView);
		mListview = (ListView) findViewById(R.id.apply_listview);
		mListview.setSelector(android.R.color.transparent);
		
		listViewAdapter = new GroupGridViewAdapter(featureGroupArray, this, mode);
		mListview.setAdapter(listViewAdapter);
	}

	private void initNavMenuItem() {
		// If the reply has no "rows", nothing is bound and hideProgress is not reached from here.
		CloudJsonArray moduleList = nav.getJSONArray("rows");
		if (moduleList != null) {
			List<AURL> itemList = new ArrayList<AURL>();
			for (int i = 0; i < moduleList.length(); i++) {
				// Declared final so that each item's click listener captures its own module row.
				final CloudJsonObject module = moduleList.getJSONObject(i);
				AURL aurl = new AURL();
				// The icon is looked up by the name "icon_" plus the module code, so code "crm"
				// gives "icon_crm"; R.drawable.icon_oa is passed as the second argument.
				aurl.setIcon(this, "icon_" + module.getString("module_code"),
						R.drawable.icon_oa);
				aurl.setTitle(module.getString("key_name"));
				aurl.setOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoadModule(module);
					}
				});
				itemList.add(aurl);
			}
			menuView.bindData(itemList);
			hideProgress();
			// The first module is opened automatically, so the page shows content without a menu
			// tap.
			LoadModule(moduleList.getJSONObject(0));
		}
	}

	public void showModule(String name, CloudJsonObject module) {
		setTitle(name);
		CloudJsonArray jsonArray = module.getJSONArray("rows");
		if (jsonArray != null) {
			// The old groups are cleared and the adapter notified before the rebuild, so the
			// previous module's rows disappear even if the new reply adds none.
			featureGroupArray.clear();
			mListtitle.clear();
			listViewAdapter.notifyDataSetChanged();

			for (int i = 0; i < jsonArray.length(); i++) {
				List<CommonEntity> featureList = new ArrayList<CommonEntity>(); // 子数组
				CloudJsonObject jgroup = jsonArray.getJSONObject(i);
				String title = jgroup.getString("key_name");
				// Groups without a "featureList" key are skipped. Groups whose list turns out
				// empty are dropped further down, although their title was still added to
				// mListtitle.
				if (jgroup.has("featureList")) {
					mListtitle.add(title);
					for (int j = 0; j < jgroup.getJSONArray("featureList")
							.length(); j++) {
						CloudJsonObject jfeature = jgroup
								.getJSONArray("featureList").getJSONObject(j);
						CommonEntity item = new CommonEntity();
						item.setNotice("item");
						item.setTitle(jfeature.getString("key_name"));
						String url = jfeature.getString("url");
						// Features already chosen are pre-marked, so returning to a module in
						// select mode shows earlier choices as selected.
						if(selectUrls.containsKey(url))
						{
							item.setSelected(true);
						}
						PageUri uri = new PageUri(url);
						item.setIcon(uri.getCloud());
						item.setJsonObject(jfeature);
						featureList.add(item);
					}
					if (featureList.size() > 0) {
						CommonEntity group = new CommonEntity();
						group.setTitle(title);
						group.setItems(featureList);
						featureGroupArray.add(group);
					}
				}
			}
			listViewAdapter.notifyDataSetChanged();
			hideProgress();
			// Saves the choices each time a module is shown; in Normal mode saveFastMenu does
			// nothing.
			saveFastMenu();
		}
	}

	View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			saveFastMenu();
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does not finish this page; it sends the main view's task to the
			// background.
			app.mainView.moveTaskToBack(true); 
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores an AURL built from the feature's title and URL; choosing the same URL again
	 * overwrites the earlier entry.
	 */
	public void selectFeature(CommonEntity feature)
	{
		CloudJsonObject jfeature = feature.getJsonObject();
		String url = jfeature.getString("url");
		String title = jfeature.getString("key_name");
		AURL aurl = new AURL(this,title,url);
		selectUrls.put(url, aurl);
	}
	/**
	 * Removing a URL that is not in the map leaves it unchanged.
	 */
	public void unselectFeature(CommonEntity feature)
	{
		CloudJsonObject jfeature = feature.getJsonObject();
		String url = jfeature.getString("url");
		selectUrls.remove(url);
	}
	@SuppressWarnings("unchecked")
	private void loadFastMenu()
	{
		if(mode==BasePage.PageMode.Select)
		{
			// The stored object is cast without a check; when nothing is stored yet, an empty map
			// is used instead.
			selectUrls =  (Map<String,AURL>)LocalData.LoadData(this, "fastmenu");
			if(selectUrls==null)selectUrls = new HashMap<String,AURL>();
		}
	}
	private void saveFastMenu()
	{
		if(mode==BasePage.PageMode.Select)
		{
			LocalData.SaveData(this,"fastmenu" , selectUrls);
		}
	}
}
