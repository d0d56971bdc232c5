/*
 * Shows server-defined application modules as grouped feature grids, in a mode chosen by the
 * launching intent's mode extra. In normal mode a navigation request fills the title-bar menu with
 * one entry per module, then loads the first module; tapping an entry loads that module's feature
 * groups into the list. A module extra skips the navigation menu and opens one fixed module
 * directly. In select mode the page also tracks chosen features in selectUrls, keyed by url. It
 * restores them from local data under fastmenu on start and writes them back when a module is
 * shown, when back is pressed and when the back button closes the page.
 */
package cloud.melvono.page.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.data.LocalData;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.page.R;
import cloud.melvono.page.xui.cell.GroupGridViewAdapter;
import cloud.melvono.xui.entity.AURL;
import cloud.melvono.xui.entity.PageUri;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.MenuView;
import cloud.melvono.xui.widget.button.TopButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyActivity extends BasePage {
	
	/**
	 * Each entry is one feature group holding its features as items; it is handed to the adapter
	 * at creation and cleared and refilled in place by showModule.
	 */
	private List<CommonEntity> featureGroupArray = new ArrayList<CommonEntity>();
	CloudJsonObject nav = null;
	private ListView mListview;
	private GroupGridViewAdapter listViewAdapter;
	private List<String> mListtitle=new ArrayList<String>();
	private BaseApplication app;
	private PageMode mode = PageMode.Normal;
	private TopButton btnMenu;
	private MenuView menuView;
	/**
	 * Features chosen in select mode, keyed by feature url so each url appears once; loadFastMenu
	 * replaces this map with the stored one.
	 */
	Map<String,AURL> selectUrls = new HashMap<String,AURL>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (BaseApplication)getApplicationContext();
        // The mode is set before initView because the adapter is constructed with it, and saved
        // selections are loaded before any module is shown so showModule can mark them.
        if("select".equals(getIntent().getStringExtra("mode"))){
        	mode = PageMode.Select;
        	loadFastMenu();
        }else{
        	mode = PageMode.Normal;
        }
        setTitle("应用读取中");
        initView();
        
        String module = getIntent().getStringExtra("module");
        // With a module extra the page opens one fixed module without the title-bar menu or
        // navigation request, so btnMenu and menuView stay unset on this path.
        if(module != null) {
    				getTitleBar().getLeftButton().setVisibility(View.GONE);
            CloudJsonObject json=CloudJsonObject.Parse("{key_name:'报表',module_code:'bi'}");
            LoadModule(json);
        } else {
	        initMenu();
        }
  }
	
	public void initMenu(){
		//隐藏显示菜单
		btnMenu = new TopButton(this);
    btnMenu.setText("更多");
    getTitleBar().addButton(btnMenu);
		// Normal mode has no back button; in select mode it saves the selections before closing.
		if(mode == PageMode.Normal){
			getTitleBar().getLeftButton().setVisibility(View.GONE);
		}else{
			getTitleBar().getLeftButton().setOnClickListener(onBackClick);
		}
		menuView = new MenuView(this);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuView.show(v);
			}
		});
		loadNavMenu();
	}
	
	public void loadNavMenu(){
    // The progress indicator is hidden only inside the callback, after the menu items are built
    // and the first module load has started.
    showProgress();
    AppAction.LoadNavMenu(this, new HttpRequest.OnHttpResponse(){

			@Override
			public void httpResponse(CloudJsonObject response) {
				nav=response;
				initNavMenuItem();
				hideProgress();
			}
    	
    });
  }
	
  public void LoadModule(CloudJsonObject module){
		// A null module shows a toast instead of sending a request.
		if(module == null) {
  		Toast.makeText(this, "菜单读取失败", Toast.LENGTH_SHORT).show();
  	}
  	else{
  		showProgress();
  		String code=module.getString("module_code");
  		// Final so the response callback can use it as the page title.
  		final String title=module.getString("key_name");
  				AppAction.LoadModuleMenu(this, code, new HttpRequest.OnHttpResponse(){
  	  				public void httpResponse(CloudJsonObject response){
  	  					showModule(title,response);
  	  					hideProgress();
  	  				}
  	  			});
  	}
  }
	
	//初始化控件
  private void initView() {
    View applyView = View.inflate(getApplicationContext(), R.layout.activity_apply, null);
    LinearLayout viewCustom = getCustomView();
    viewCustom.addView(applyView);
    mListview = (ListView) findViewById(R.id.apply_listview);
    mListview.setSelector(android.R.color.transparent);
    listViewAdapter = new GroupGridViewAdapter(featureGroupArray,this,mode);
    mListview.setAdapter(listViewAdapter);
  }
	
	
	private void initNavMenuItem(){
		if(nav!=null){
            CloudJsonArray moduleList=nav.getJSONArray("rows");
            if(moduleList!=null){
            	List<AURL> itemList = new ArrayList<AURL>();
            	for (int i = 0; i < moduleList.length(); i++) {
            		final CloudJsonObject module=moduleList.getJSONObject(i);
            		AURL aurl = new AURL();
            		// The icon name is icon_ plus the module code, so code crm gives icon_crm,
            		// passed together with R.drawable.icon_oa.
            		aurl.setIcon(this, "icon_"+module.getString("module_code"), R.drawable.icon_oa);
            		aurl.setTitle(module.getString("key_name"));
        	    	aurl.setOnClick(new View.OnClickListener() {
        	    		public void onClick(View view){
        	    			LoadModule(module);
        	    		}
        	    	});
        	    	itemList.add(aurl);
            	}
            	menuView.bindData(itemList);
            	
            	// The first module is loaded straight away, so the page shows content without a
            	// menu tap.
            	LoadModule(moduleList.getJSONObject(0));
            }
        }
	}
	
	public void showModule(String name,CloudJsonObject module){
		// 设置页面标题
		setTitle(name);
		if(module!=null){
			CloudJsonArray jsonArray=module.getJSONArray("rows");
			if(jsonArray!=null){
				// Clearing and notifying first empties the list while the new groups are built.
				featureGroupArray.clear();
				mListtitle.clear();
				// 刷新清空数据
				listViewAdapter.notifyDataSetChanged();
				for (int i = 0; i < jsonArray.length(); i++) {
		            List<CommonEntity> featureList = new ArrayList<CommonEntity>();
		            CloudJsonObject jgroup = jsonArray.getJSONObject(i);
		            String title=jgroup.getString("key_name");
		            // Groups without a featureList key are skipped entirely; a group with an empty
		            // featureList still adds its title to mListtitle but no group entry. E.g. rows
		            // [{key_name:'A',featureList:[f1,f2]},{key_name:'B'}] yield one group A with
		            // two items.
		            if(jgroup.has("featureList")){
		            	mListtitle.add(title);
		            	for(int j=0;j<jgroup.getJSONArray("featureList").length();j++){
		            		CloudJsonObject jfeature=jgroup.getJSONArray("featureList").getJSONObject(j);
		            		CommonEntity item = new CommonEntity();
		            		item.setNotice("item");
		            		item.setTitle(jfeature.getString("key_name"));
		            		String url=jfeature.getString("url");
		            		// Features whose url was chosen earlier are marked selected, which
		            		// restores saved choices in select mode.
		            		if(selectUrls.containsKey(url)){
		            			item.setSelected(true);
		            		}
		            		PageUri uri = new PageUri(url);
		            		item.setIcon(uri.getCloud());
		            		item.setJsonObject(jfeature);
		            		featureList.add(item);
		            	}
		            	if(featureList.size()>0){
		            		CommonEntity group = new CommonEntity();
		            		group.setTitle(title);
		            		group.setItems(featureList);
		            		featureGroupArray.add(group);
		            	}
		            }
				}
				// 刷新设带数据
				listViewAdapter.notifyDataSetChanged();
				// In select mode the selections are written each time a module's list is rebuilt.
				saveFastMenu();
			}	
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = false;
        // Back is handled here only when the application and its main page exist; otherwise
        // default handling applies. Select mode saves the selections and closes the page, while
        // normal mode sends the main page's task to the background instead of closing.
        if(keyCode == event.KEYCODE_BACK && app != null && app.getMainPage() != null) {
        	if(PageMode.Select.equals(mode)){
        		saveFastMenu();
        		finish();
        	}else{
        		app.getMainPage().moveTaskToBack(true);
        	}
        	bResult = true;
        }
        else
            bResult = super.onKeyDown(keyCode, event);
        return bResult;
    }
	
	View.OnClickListener onBackClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			saveFastMenu();
			finish();
		} 
	};
	
	public void selectFeature(CommonEntity feature){
		CloudJsonObject jfeature = feature.getJsonObject();
		String url=jfeature.getString("url");
		String title=jfeature.getString("key_name");
		AURL aurl = new AURL(this,title,url);
		// Keyed by url, so selecting the same feature twice keeps a single entry holding the
		// latest title.
		selectUrls.put(url, aurl);
	}
	
	public void unselectFeature(CommonEntity feature){
		String url=feature.getJsonObject().getString("url");
		selectUrls.remove(url);
	}
	
	@SuppressWarnings("unchecked")
	private void loadFastMenu(){
		if(mode == PageMode.Select){
			selectUrls = (Map<String, AURL>) LocalData.LoadData(this, "fastmenu");
			// A null result is replaced by an empty map so later put, remove and containsKey calls
			// have a map to work on.
			if(selectUrls == null) selectUrls = new HashMap<String, AURL>();
		}
	}
	private void saveFastMenu(){
		if(mode == PageMode.Select){
			// The whole map is written under fastmenu, the same key HomeActivity reads when
			// building its quick menu.
			LocalData.SaveData(this, "fastmenu", selectUrls);
		}
	}
}
