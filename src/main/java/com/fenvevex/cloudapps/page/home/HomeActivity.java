/*
 * Builds the home screen: a title taken from the stored company name, a list of server-supplied
 * cells, a banner carousel, a grid of shortcut entries and a top-right menu. onCreate finds the
 * views first, then fills the data, menu, shortcut grid and carousel, and registers itself with
 * the application. onResume fetches the home data again on every return to the foreground. onStart
 * rebuilds the shortcut grid, so entries saved under "fastmenu" by ApplyActivity in select mode
 * appear when the user comes back.
 */
package com.fenvevex.cloudapps.page.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.api.data.LocalData;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.entity.AURL;
import com.fenvevex.cloudapps.page.dialog.BarCodeActivity;
import com.fenvevex.cloudapps.page.setting.SettingActivity;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.layout.view.CarouselView;
import com.fenvevex.cloudapps.view.layout.view.MenuView;
import com.fenvevex.cloudapps.view.ui.ListViewForScrollView;
import com.fenvevex.cloudapps.view.widget.button.TopButton;
import com.fenvevex.cloudapps.view.widget.cell.HomeListAdapter;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.grid.GridView;
import com.fenvevex.cloudapps.view.widget.image.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BasePage{
    private ListViewForScrollView mListView;
    private HomeListAdapter mListAdapter;
    /**
     * This is the same list instance handed to HomeListAdapter; HandleHomeData clears and refills
     * it in place.
     */
    private List<CloudJsonObject> entityList = new ArrayList<CloudJsonObject>();
    private Integer badge=0;
    private GridView fastMenuGrid;
    /**
     * Bound to the grid once in initFastMenu; refreshFastMenu refills this same list and then asks
     * the grid to redraw.
     */
    private List<AURL> fastMenuList = new ArrayList<AURL>();
    private CarouselView carouselView;
    private String company_name;
    private SharedPreferences userpwd=null;
    private LinearLayout fastMenuView;
    private MenuView menuView;
	private TopButton btnMenu;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View homeView = View.inflate(getApplicationContext(),
				R.layout.activity_home, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(homeView);
        // The preferences must be loaded before initData and initMenu, which read "company_name"
        // and "right_user_add" from them.
        userpwd = app.getSharedPreferences("userpwd", 0);
        // initView runs first because setListViewAdapter, initFastMenu and initCarousel use the
        // views it looks up.
        initView();
        initData();
        initMenu();
        initFastMenu();//快捷菜单
        initCarousel();//初始化轮播广告

        app.setHomeView(this);
    }
	
	@Override
	protected void onResume(){
        super.onResume();
        // The home data is fetched again each time the page resumes, so the list and badge follow
        // the server.
        LoadHomeNotice();
    }
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding on every start picks up shortcut changes saved by another page while this one
		// was stopped.
		refreshFastMenu();
	}

    private void initData(){
        // When no company name is stored, the title falls back to the app_name string.
        company_name = userpwd.getString("company_name", null);
        if(company_name==null)
        {
           company_name = getResources().getString(R.string.app_name);
        }
       
     	setTitle(company_name);
	    setListViewAdapter();
    }
    
    private void initView(){
       getTitleBar().getLine().setVisibility(View.GONE);
       btnMenu = new TopButton(this);
       btnMenu.setIcon(R.drawable.icon_menu);
	   btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuView.show(arg0);
			}
		});
	   getTitleBar().addButton(btnMenu);
	   getTitleBar().getLeftButton().setVisibility(View.GONE);
       mListView = (ListViewForScrollView) findViewById(R.id.item_list);
       carouselView = (CarouselView) findViewById(R.id.home_vp_viewpage);
       fastMenuView = (LinearLayout)findViewById(R.id.fast_menu_view);
	}
	
	private void initMenu()
	{
		menuView = new MenuView(this);
		List<AURL> menuUrls = new ArrayList<AURL>();
		// The account management entry is added only when "right_user_add" is 1; a missing value
		// defaults to 0 and hides it. The scan-login and settings entries are always added.
		if(this.userpwd.getInt("right_user_add", 0)==1)
		{
		   AURL userUrl = new AURL(this,"账号管理", "/api.do?cloud=user&op=toList");
		   userUrl.putParam("allowSideSlip", "true");
		   userUrl.setIcon(R.drawable.icon_user);
		   menuUrls.add(userUrl);
		}
		AURL barUrl = new AURL("扫描登录", BarCodeActivity.class);
		   barUrl.putParam("isLogin", "true");
		   barUrl.setIcon(R.drawable.icon_scan);
		   menuUrls.add(barUrl);
		AURL setUrl = new AURL("系统设置", SettingActivity.class);
		   setUrl.setIcon(R.drawable.icon_setting);
		   menuUrls.add(setUrl);
		menuView.bindData(menuUrls);
	}
	
	/**
	 * Stores the count and asks the application to refresh its badge display.
	 */
	public void setBadge(Integer b)
	{
		this.badge = b;
		app.notifyBadge();
	}
	public Integer getBadge()
	{
		return badge;
	}
	
	public void HandleHomeData(CloudJsonObject result)
	{
		// A missing "id" defaults to 0, so it is handled as a failure and the reply's "remark" is
		// shown as a toast.
		Integer id = result.getInteger("id", 0);
		if(id!=200)//如果返回200 则成功，否则为失败
		{
			Toast.makeText(this, result.getString("remark"), 1500).show();
		}else
		{
			// A successful reply without "cells" makes rows null, which leaves the list empty.
			CloudJsonArray rows = result.getJSONArray("cells");
			entityList.clear();
			// The null check sits in the loop condition, so an absent array skips the loop.
			for (int i = 0; rows != null && i < rows.length(); i++) {
				entityList.add(rows.getJSONObject(i));
			}
			// The adapter is created in initData during onCreate, before the first onResume
			// triggers a load.
			if(mListAdapter!=null)mListAdapter.notifyDataSetChanged();
			CloudJsonArray schedules = result.getJSONArray("schedules");
			if(schedules!=null&&schedules.length()>0)
			{
				for (int i = 0; i < schedules.length(); i++) {
				  schedules.getJSONObject(i).getString("expire_date");
				}
			}
			// This local variable shadows the field. The "badge_red" count, defaulting to 0, goes
			// to the application, and the field keeps its value.
			Integer badge = result.getInteger("badge_red",0);
            app.setBadgeHome(badge);
            app.notifyBadge();
		}
	}
	public void LoadHomeNotice()
	{
		AppAction.getJSONObject(this, "Home", null, new HttpRequest.OnHttpResponse() {
			@Override
			public void httpResponse(CloudJsonObject result) {
				HandleHomeData(result);
			}
		});
	}
    private void setListViewAdapter() {
        mListAdapter = new HomeListAdapter(this,entityList);
        mListView.setAdapter(mListAdapter);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Only cells with an "href" open; they open in WebPage with the cell's title and
               // URL, using request code 1.
               if(entityList.get(position).getString("href")!=null){
                   Intent intent = new Intent(HomeActivity.this,WebPage.class);
                   intent.putExtra("title",entityList.get(position).getString("title"));
                   intent.putExtra("url",entityList.get(position).getString("href"));
                   startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void initCarousel()
    {
        // Two bundled banners are added first so the carousel shows something before the reply;
        // server banners are appended after them.
        carouselView.addDefault(R.drawable.banner1);
        carouselView.addDefault(R.drawable.banner2);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cloud", "app_banner");
		AppAction.getJSONObject(this, "List", params, new HttpRequest.OnHttpResponse() {
			@Override
			public void httpResponse(CloudJsonObject banners) {
				CloudJsonArray rows = banners.getJSONArray("rows");
				if (rows != null) {
					for (int i = 0; i < rows.length(); i++) {
						CloudJsonObject banner = rows.getJSONObject(i);
                        ImageView image=new ImageView(HomeActivity.this);
                        image.setUrl(banner.getString("src"));
                        // Each banner image keeps its title and link so that a tap can open it.
                        image.setHref(banner.getString("title"), banner.getString("href"));
                        carouselView.addImage(image);
					}
				}
			}
		});
    }
  

    private void initFastMenu()
    {
        fastMenuGrid = new GridView(this);
        fastMenuGrid.setColumns(4);
        fastMenuGrid.setGravity(android.view.Gravity.CENTER_VERTICAL);
        fastMenuView.addView(fastMenuGrid);
        fastMenuGrid.bindData(fastMenuList);
        refreshFastMenu();
    }

    @SuppressWarnings("unchecked")
    public void refreshFastMenu()
    {
		// The list is rebuilt in a fixed order: the two sign-in entries, then the stored entries
		// in the order the map's keySet returns them, then "add app" last. With three stored
		// entries the grid therefore holds six items.
		fastMenuList.clear();
		// 添加签到
		AURL signUrl = new AURL(
				this,
						"{title:'考勤签到',icon='home_place', url:'app://.page.map.SignPage'}");
				fastMenuList.add(signUrl);
		AURL addressSignUrl = new AURL(this,
				"{title:'位置签到',url:'/api.do?cloud=follow_up[sign]&op=toAdd'}");
		fastMenuList.add(addressSignUrl);
    	Map<String,AURL> aurls = (Map<String,AURL>) LocalData.LoadData(this, "fastmenu");
	    if(aurls!=null){
	    	for (String key:aurls.keySet())
	    	{
	    		fastMenuList.add(aurls.get(key));
	    	}
	    }
	    // The "select" mode parameter is the value ApplyActivity checks to turn on feature
	    // selection.
	    AURL addUrl = new AURL(this,"{title:'添加应用',icon='home_add',url:'app://.page.home.ApplyActivity',params:{mode:'select'}}");
	    fastMenuList.add(addUrl);
	    // The grid is redrawn only after the list has been fully rebuilt.
	    fastMenuGrid.refresh();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sends the main view's task to the background instead of finishing this
			// page.
			app.mainView.moveTaskToBack(true); 
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
