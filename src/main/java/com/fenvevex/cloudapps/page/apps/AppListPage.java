/*
 * Shows the rows of one module in a scrolling list and routes each tap to a web page, a chat
 * conversation or a detail form. onCreate reads the Intent extras, builds the list with its search
 * bar hidden, and loads the TableEntity through AppAction.loadTable. The callback stores the
 * table, sets the title and title-bar buttons, and binds the list to the default query. The click,
 * search and add listeners all read the stored table, so they depend on that callback having run.
 * Every page started from here returns through onActivityResult, which reloads the list.
 */
package com.fenvevex.cloudapps.page.apps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.im.MessageClient;
import com.im.bean.EMConversation;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.ActionEntity;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.dialog.SearchBoxDialog;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.page.WebPage;
import com.fenvevex.cloudapps.view.layout.view.ListView;
import com.fenvevex.cloudapps.view.widget.button.TopButton;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.list.BaseListAdapter;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.ThreeLineAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListPage extends BasePage {
    private String cloud;
    public ListView listView;
    private SearchBoxDialog searchbox;
    private TableEntity table;
    private String pid;
    private String pname;
    private String pcloud;
    private String title;
    /**
     * Starts empty, is replaced by the "query" extra when one is given, and then has the parent
     * filter appended; query "&state=1" with pid "5" and pcloud "order" becomes
     * "&state=1&pid=5&pcloud=order".
     */
    private String defQuery = "";
    private Boolean readonly;
    /**
     * Only the value "action" changes what a row tap does, and only for the "user[contact]" and
     * "group" modules.
     */
    private String mode = null;
    /**
     * Handed to the search dialog once, when that dialog is first created.
     */
    private Map<String,String> queryParams = new HashMap<String, String>();
    private boolean allowSideSlip;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        BaseListAdapter adapter = new ThreeLineAdapter(this);
        adapter.setShowLine(true);
        listView = new ListView(this,adapter);
        listView.getSearchBar().hideScan();
        // Stays hidden unless the loaded table has a visible, searchable text field.
        listView.getSearchBar().setVisibility(View.GONE);
        listView.rowsView.setDividerHeight(0);
        this.addView(listView);
        listView.allowSideSlip(allowSideSlip);
        // Shows the progress indicator while the table definition loads.
        this.showProgress();
        AppAction.loadTable(this,cloud, new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity tab) {
                // Stored even when null; the listeners below read this field later.
                table = tab;
                if (tab!=null) {
                    // One visible, search-enabled text or textarea field is enough to show the
                    // search bar, so the loop stops at the first one.
                    outer:
                    for (FieldEntity f:table.getFieldList()){
                        if (TextUtils.equals("text",f.getDataType()) || TextUtils.equals("textarea",f.getDataType())) {
                            if (!f.getHidden()&&f.getSearchEnable()){
                                listView.getSearchBar().setVisibility(View.VISIBLE);
                                break outer;
                            }
                        }
                    }
                    if (pname!=null) {
                        // With a parent name, the title reads "table name:parent name", for
                        // example "Orders:ABC".
                        AppListPage.this.setTitle(table.getTableName()+":"+pname);
                    }else {
                        AppListPage.this.setTitle(TextUtils.isEmpty(table.getTableName())?"":table.getTableName());
                    }
                    // The add button appears only when the table defines an "add" action.
                    if (table.CanAdd()){
                        TopButton addButton = new TopButton(AppListPage.this);
                        addButton.setIcon(R.drawable.icon_add);
                        addButton.setOnClickListener(addListener);
                        getTitleBar().addButton(addButton);
                    }
                    TopButton searchButton = new TopButton(AppListPage.this);
                    searchButton.setIcon(R.drawable.icon_search);
                    searchButton.setOnClickListener(searchListener);
                    getTitleBar().addButton(searchButton);
                    // Binds the list to the default query and the row-tap listener; the load-more
                    // scroll listener is attached only after binding.
                    listView.bindData(table, defQuery,listener);
                    listView.rowsView.setOnScrollListener(onScrollListener);
                }else {
                    // A failed load is posted to the page's handler as a message with what = -1
                    // and the text "data fetch failed".
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "数据获取失败";
                    handler.sendMessage(msg);
                }
            }
        });
    }
    public void initIntentData() {
        cloud = getIntent().getStringExtra("cloud");
        title = getIntent().getStringExtra("title");
        pid = getIntent().getStringExtra("pid");
        pname = getIntent().getStringExtra("pname");
        pcloud = getIntent().getStringExtra("pcloud");
        // Passed on to the detail form only when the page has a parent id.
        readonly = getIntent().getBooleanExtra("readonly",false);
        // Side-slip is enabled only when the extra is the exact string "true".
        allowSideSlip = "true".equals(getIntent().getStringExtra("allowSideSlip"));
        if (getIntent().hasExtra("mode"))
            mode = getIntent().getStringExtra("mode");
        if (getIntent().hasExtra("query"))
            defQuery = getIntent().getStringExtra("query");
        if (pid!=null) {
            defQuery += "&pid="+pid+"&pcloud="+pcloud;
        }
    }

    //滚动到最后一行并停止时加载更多
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Set by onScroll once the last row is visible and consumed when scrolling stops, so each
        // stop at the bottom triggers one loadMore.
        boolean isLastRow = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page only when scrolling has come to rest with the last row in view,
            // showing a "loading..." label on the pager if there is one.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow ) {
                if(listView!=null){
                    AppListPage.this.showProgress();
                    if(listView.getPager()!=null){
                        listView.getPager().setLabTitleTxt("正在加载...");
                    }
                    listView.loadMore();
                }
                isLastRow=false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, first visible 10, visible 5, total 15 gives 15, so the last row is on
            // screen; an empty list never counts.
            if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount>0) {
                isLastRow=true;
            }
        }
    };
    //进入添加界面
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows progress, then opens the form with op "Add" and the parent fields when this
            // list belongs to a parent.
            showProgress();
            Intent intent = new Intent(AppListPage.this,AppFormPage.class);
            intent.putExtra("cloud",cloud);
            intent.putExtra("op","Add");
            if (pid!=null) {
                intent.putExtra("pid",pid);
                intent.putExtra("pcloud",pcloud);
                intent.putExtra("pname",pname);
            }
            // Request code 0; onActivityResult reloads the list whatever the form returns.
            startActivityForResult(intent,0);
        }
    };

    // 进入搜索界面
    View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is built once with the current table and queryParams and reused on later
            // taps, while its confirm listener is set again on every tap.
            if (searchbox==null) {
                searchbox = new SearchBoxDialog(AppListPage.this,table,queryParams);
            }
            searchbox.showAtLocation(AppListPage.this.findViewById(R.id.main_page), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            searchbox.setSearchConfirmListener(new SearchBoxDialog.SearchConfirmListener() {
                @Override
                public void onSearchConfirm(Map<String, String> queryParams) {
                    // Re-runs the list query with the parameters the dialog returns.
                    listView.query(queryParams);
                }
            });
        }
    };
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // Ignores taps while the row view is not accepting item clicks.
            if (!listView.rowsView.isAllowItemClick()) return;
            // The tapped position indexes listView.itemList directly.
            final BaseListItem item = listView.itemList.get(i);
            // getAction lowercases "Show", and a null state is accepted because "show" is not a
            // review action.
            ActionEntity action = table.getAction("Show", null);
            if (action!=null && action.getActionUrl()!=null){
                //有自定义地址时用网页展示
                Intent intent = new Intent(AppListPage.this,WebPage.class);
                intent.putExtra("title", table.getTableName());
                // Here the item's own id is passed, not the adapter row id.
                intent.putExtra("url",action.getActionUrl()+"&id="+item.getId());
                startActivityForResult(intent,0);
            }else if ("action".equals(mode) && "user[contact]".equals(cloud)){
                SharedPreferences sharedPreferences = AppListPage.this.getSharedPreferences("userpwd", MODE_PRIVATE);
                Log.d("userpwd",sharedPreferences.getString("userid","0"));
                Log.d("id",item.getId());
                // Compares the stored "userid" from the "userpwd" preferences (default "0") with
                // the row id, so picking your own contact only shows "can't chat with yourself".
                if(sharedPreferences.getString("userid","0").equals(item.getId())){
                    Toast.makeText(AppListPage.this, "不能和自己对话", 1500).show();
                }else {
                    // Reuses an existing conversation of type 0 for this id, or creates one titled
                    // with the row's title when none exists.
                    EMConversation conversation = MessageClient.getInstance().chatManager().getConversation(item.getId(), 0);
                    if (conversation==null){
                        conversation = MessageClient.getInstance().chatManager().createConversation(item.getId(), item.getTitle(), null, 0);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", "user[contact]");
                    intent.putExtra("id",conversation.getId());
                    // Returns RESULT_OK with "result" naming the module and "id" holding the
                    // conversation id, then closes the list.
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }else if ("action".equals(mode) && "group".equals(cloud)){
                // In group mode, an action sheet offers two choices: position 0 opens the group's
                // details, and position 1 opens the group conversation.
                String[] items = new String[]{"详情展示","进入聊天"};
                AlertView alertview = new AlertView("选择", null, "取消",null,items,AppListPage.this,AlertView
                        .Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(AppListPage.this, AppFormPage.class);
                                intent.putExtra("cloud", cloud);
                                intent.putExtra("id", item.getId());
                                intent.putExtra("op", "Show");
                                if (pid!=null) {
                                    intent.putExtra("pid",pid);
                                    intent.putExtra("pname",pname);
                                    intent.putExtra("pcloud",pcloud);
                                    intent.putExtra("readonly",readonly);
                                }
                                startActivityForResult(intent,0);
                                break;
                            case 1:
                                EMConversation conversation = MessageClient.getInstance().chatManager().getConversation(item.getId(), 1);
                                if (conversation==null){
                                    conversation = MessageClient.getInstance().chatManager().createConversation(item.getId(), item.getTitle(), null, 1);
                                }
                                Intent intent1 = new Intent();
                                intent1.putExtra("result", "group");
                                // Unlike the contact branch, the group result also carries op
                                // "Modify".
                                intent1.putExtra("op", "Modify");
                                intent1.putExtra("id",conversation.getId());
                                setResult(RESULT_OK,intent1);
                                finish();
                                break;
                        }
                    }
                });
                alertview.show();


            }
            else {
                // Every other case opens the row in the form page with op "Show", passing the
                // parent fields and the readonly flag only when there is a parent.
                Intent intent = new Intent(AppListPage.this, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("id", item.getId());
                intent.putExtra("op", "Show");
                if (pid!=null) {
                    intent.putExtra("pid",pid);
                    intent.putExtra("pname",pname);
                    intent.putExtra("pcloud",pcloud);
                    intent.putExtra("readonly",readonly);
                }
                startActivityForResult(intent,0);
            }

        }
    };

    /**
     * 重新加载listview
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Reloads for every request and result code, including a cancelled form; listView always
        // exists here because onCreate creates it.
        listView.reload();
    }
    public String getAppListPageTitle() {
        // Uses the loaded table's name, and falls back to the Intent's "title" extra until the
        // table has loaded or when loading failed.
        if (table!=null) return table.getTableName();
        return title;
    }
}
