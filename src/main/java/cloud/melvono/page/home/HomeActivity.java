/*
 * Builds the home screen: a title from the cached company name, a title-bar menu, a four-column
 * quick-menu grid, a banner carousel and a list of home cells loaded from the server. onCreate
 * wires these in a fixed order after reading the userpwd preferences, which initData, initMenu and
 * refreshFastMenu all read. The quick menu is rebuilt on every onStart from the sign_type
 * preference and the selections ApplyActivity stores under fastmenu. The home cells and home badge
 * are reloaded on every onResume and whenever appNotify is called. Back sends the main page's task
 * to the background rather than closing the screen.
 */
package cloud.melvono.page.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.data.LocalData;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;
import cloud.melvono.page.setting.SettingActivity;
import cloud.melvono.page.xui.cell.HomeListAdapter;
import cloud.melvono.page.xui.cell.ListViewForScrollView;
import cloud.melvono.xui.entity.AURL;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.ScanPage;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.view.CarouselView;
import cloud.melvono.xui.view.MenuView;
import cloud.melvono.xui.widget.button.TopButton;
import cloud.melvono.xui.widget.grid.GridView;
import cloud.melvono.xui.widget.image.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends BasePage {
	
	private LinearLayout fastMenuView;
	private GridView fastMenuGrid;
	private String company_name;
	private CarouselView carouselView;
	private ListViewForScrollView mListView;
	private HomeListAdapter mListAdapter;
	/**
	 * Rows shown by mListAdapter; HandleHomeData clears and refills this same list before
	 * notifying the adapter.
	 */
	private List<CloudJsonObject> entityList = new ArrayList<CloudJsonObject>();// 数据类型集合对象
	private TopButton btnMenu;
	private MenuView menuView;
	private Integer badge = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View homeView = View.inflate(getApplicationContext(), R.layout.activity_home, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(homeView);
		
		// Preferences are read before initData, initMenu and initFastMenu, which all read them;
		// initView runs ahead of them because they use the views it looks up.
		userpwd = getSharedPreferences("userpwd", MODE_PRIVATE); // 取缓存里面的信息
		initView();
		initData();
		initMenu();
		initFastMenu();
		initCarousel();
		
		app.setHomePage(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LoadHomeNotice();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so selections saved by ApplyActivity appear on returning here; on
		// first launch initFastMenu has already built the list once.
		refreshFastMenu();
	}

	private void initData() {
		// A missing company name falls back to the app_name string resource.
		company_name = userpwd.getString("company_name", null); // 读够得到缓存里面的company_name信息
		if (company_name == null) // 如果等于null
			company_name = getResources().getString(R.string.app_name);

		setTitle(company_name);
		setListViewAdapter();
	}
	
	private void initView() {
		getTitleBar().getLine().setVisibility(View.GONE);
		//隐藏显示菜单
		btnMenu = new TopButton(this);
		btnMenu.setIcon(R.drawable.icon_menu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuView.show(v);
			}
		});
		
		getTitleBar().addButton(btnMenu);
			// 把图标隐藏掉
		getTitleBar().getLeftButton().setVisibility(View.GONE);
			
		mListView = (ListViewForScrollView) findViewById(R.id.item_list);
		carouselView = (CarouselView) findViewById(R.id.home_vp_viewpage);
		fastMenuView = (LinearLayout) findViewById(R.id.fast_menu_view);

	}
	
	private void initMenu(){
		menuView = new MenuView(this);
		List<AURL> menuUrls = new ArrayList<AURL>();
		// The account-management entry is added only when right_user_add is stored as 1; scan
		// login and settings are always added.
		if(userpwd.getInt("right_user_add", 0)==1) {
			AURL aurl = new AURL(this,"账号管理","/api.do?cloud=user&op=toList");
			aurl.putParam("allowSideSlip", "true");
			aurl.setIcon(R.drawable.icon_user); 		
			menuUrls.add(aurl);
		}
		AURL barUrl = new AURL("扫描登录",ScanPage.class);
		barUrl.putParam("action", "login");
		barUrl.setIcon(R.drawable.icon_scan); 		
		menuUrls.add(barUrl);
		
		AURL setUrl = new AURL("系统设置",SettingActivity.class);
		setUrl.setIcon(R.drawable.icon_setting); 		
		menuUrls.add(setUrl);
		menuView.bindData(menuUrls);
	}
	
	public void setBadge(Integer badge) {
		this.badge = badge;
		app.notifyBadge();
	}
	
	public Integer getBadge(){
		return badge;
	}
	
	public void HandleHomeData(CloudJsonObject result){
		// A missing id reads as 0, so a response without one is treated as an error and its remark
		// is shown.
		Integer id = result.getInteger("id",0);
		if(id != 200) {
			Toast.makeText(this, result.getString("remark"), Toast.LENGTH_SHORT).show();
		}
		else {
			CloudJsonArray rows = result.getJSONArray("cells");
			entityList.clear();
			// Null cells are skipped. Each non-null cell overwrites the home badge with its own
			// badge or 0, so the final value is that of the last non-null cell: badges 3 then 0
			// end at 0.
			if(rows != null) {
				for(int i=0; i<rows.length(); i++) {
					JSONObject jsonObject = rows.optJSONObject(i);
					if(jsonObject != null) { //判断不为空
						entityList.add(rows.getJSONObject(i));
						if(jsonObject.optInt("badge") != 0) {
							app.setBadgeHome(jsonObject.optInt("badge"));
						} else {
							app.setBadgeHome(0);
						}
						app.notifyBadge();
					}
				}
			}
			// The adapter is notified after the refill, and also when cells is absent and the list
			// was only emptied.
			if(mListAdapter != null) mListAdapter.notifyDataSetChanged();
			
			CloudJsonArray schedules=result.getJSONArray("schedules");
			if(schedules!=null&&schedules.length()>0){
				for(int i=0;i<schedules.length();i++){
					CloudJsonObject schedule=schedules.getJSONObject(i);
					String expiredDate=schedule.getString("expire_date");
				}
			}
		}
	}

	public void LoadHomeNotice(){
		// Requests the Home data with no parameters and hands the response to HandleHomeData.
		AppAction.getJSONObject(this, "Home", null, new HttpRequest.OnHttpResponse(){
			@Override
			public void httpResponse(CloudJsonObject response) {
				HandleHomeData(response);
			}
		});
	}
	
	@Override
	public void appNotify() {
		LoadHomeNotice();
	}

	// * 给listView填充数据
	private void setListViewAdapter() {
		mListAdapter = new HomeListAdapter(this, entityList);
		mListView.setAdapter(mListAdapter);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDividerHeight(0);// 不显示分隔线
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  		@Override
	  		public void onItemClick(AdapterView<?> parent, View view,
	  				final int position, long id) {
	  			// 跳转到详细界面
	  			if(entityList.get(position).getString("href") != null) {
	  				Intent intent = new Intent(HomeActivity.this, WebPage.class);
	  				intent.putExtra("title",entityList.get(position).getString("title"));
	  				intent.putExtra("url",entityList.get(position).getString("href"));
	  				// RESULT_FIRST_USER serves as the request code here.
	  				startActivityForResult(intent, RESULT_FIRST_USER);
	  			}
	  		}
  		});
	}
	
	private void initCarousel(){
		//加载轮播图片
		carouselView.addDefault(R.drawable.banner1);
		carouselView.addDefault(R.drawable.banner2);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cloud", "app_banner");
		// Each row of the app_banner list adds an image showing its src, with its title and href
		// passed to setHref.
		AppAction.getJSONObject(this, "List", params, new HttpRequest.OnHttpResponse(){
			@Override
			public void httpResponse(CloudJsonObject banners) {
				CloudJsonArray rows = banners.getJSONArray("rows");
				if(rows != null){
					for(int i=0; i<rows.length(); i++){
						CloudJsonObject banner = rows.getJSONObject(i);
						ImageView image = new ImageView(HomeActivity.this);
						image.setUrl(banner.getString("src"));
						image.setHref(banner.getString("title"), banner.getString("href"));
						carouselView.addImage(image);
					}
				}
			}
		});
	}
	
	private void initFastMenu(){
		fastMenuGrid = new GridView(this);
		// 设置列数为4
		fastMenuGrid.setColumns(4);
		fastMenuGrid.setGravity(Gravity.CENTER_VERTICAL);
		fastMenuView.addView(fastMenuGrid);
		// The grid is bound to fastMenuList itself, so refreshFastMenu rebuilds that list in place
		// and then only calls refresh on the grid.
		fastMenuGrid.bindData(fastMenuList);
		refreshFastMenu();
	}
	
	//获取快捷应用
	private List<AURL> fastMenuList = new ArrayList<AURL>();
    /**
     * Assigned in onCreate before any method that reads it runs.
     */
    private SharedPreferences userpwd = null;
	public void refreshFastMenu(){
		fastMenuList.clear();
		String position = userpwd.getString("sign_type", ""); 
		// A sign_type of 2 hides the SignPage entry and 1 hides the location-sign entry; any other
		// value, including a missing one read as empty, shows both. E.g. sign_type 1 with two
		// saved selections gives SignPage, the two selections, then the add entry.
		if(!"2".equals(userpwd.getString("sign_type", ""))) {
			AURL signUrl = new AURL(this,"{title:'考勤签到',icon='home_place', url:'app://.SignPage'}");
			fastMenuList.add(signUrl);
		}
		if(!"1".equals(userpwd.getString("sign_type", ""))) {
			AURL addressSignUrl = new AURL(this,"{title:'位置签到',url:'/api.do?cloud=follow_up[sign]&op=toAdd'}");
			fastMenuList.add(addressSignUrl);
		}
		
		@SuppressWarnings("unchecked")
		Map<String, AURL> aurls = (Map<String, AURL>) LocalData.LoadData(this, "fastmenu");
		if(aurls!=null){
			for(String key : aurls.keySet()){
				fastMenuList.add(aurls.get(key));
			}
		}
		// The add entry always comes last and opens ApplyActivity with mode select, where the
		// selections are made.
		AURL addUrl = new AURL(this,"{title:'添加应用',icon='home_add',url:'app://.ApplyActivity',params:{mode:'select'}}");
		fastMenuList.add(addUrl);
		fastMenuGrid.refresh();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = false;
        // Back is always consumed: the main page's task moves to the background and this page is
        // not finished.
        if(keyCode == event.KEYCODE_BACK) {
    		app.getMainPage().moveTaskToBack(true);
    		bResult = true;
        }
        else
            bResult = super.onKeyDown(keyCode, event);
        return bResult;
    }
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
