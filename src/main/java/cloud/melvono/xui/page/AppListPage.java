/*
 * Shows a paged, searchable list of records from the table named by the cloud extra and routes row
 * taps according to the page's mode. onCreate reads the intent and builds the list with its search
 * bar hidden, then waits for AppAction.loadTable. Only that callback shows the search bar, sets
 * the title, adds the title-bar buttons and binds data with defQuery, so the row and scroll
 * listeners act only once the table is known. Stopping a scroll at the end loads the next page.
 * The search dialog and returned search text re-query through queryParams, and returns from opened
 * pages reload the list.
 */
package cloud.melvono.xui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.ActionEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.view.dialog.SearchBoxDialog;
import cloud.melvono.xui.widget.button.TopButton;
import cloud.melvono.xui.widget.list.BaseListAdapter;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.ThreeLineAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app列表
 */
public class AppListPage extends BasePage {

    private String title;
    private String cloud;
    public ListView listView;
    private TableEntity table;
    private String pid;
    private String pcloud;
    private String pname;
    private Boolean readonly;
    /**
     * Base query string for bindData: it starts empty, takes the query extra if one is sent, and
     * then gets the parent filters appended.
     */
    private String defQuery = "";
    private SearchBoxDialog searchbox;
    /**
     * The row last tapped, or 0 after the add button.
     */
    private int currentPosition;

    /**
     * Stays null unless a mode extra is sent; the values action and select change what a row tap
     * does.
     */
    private String mode = null;
    private boolean allowSideSlip;
    /**
     * The same map instance is handed to SearchBoxDialog and also takes key_word from request code
     * 2 results, so it holds the current search conditions.
     */
    private Map<String, String> queryParams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntentData();

        BaseListAdapter adapter = new ThreeLineAdapter(this);
        adapter.setShowLine(true);
        if ("user[contact]".equals(cloud)) adapter.isHideSubTitle = true; // 也就通讯录才采用特殊摆放
        listView = new ListView(this, adapter);
        listView.getSearchBar().hideScan();
        listView.getSearchBar().setVisibility(View.GONE);
        listView.rowsView.setDividerHeight(0);
        addView(listView);
        listView.allowSideSlip(allowSideSlip);
        showProgress();

        AppAction.loadTable(this, cloud, new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity table) {
                AppListPage.this.table = table;
                // A null table leaves the list unbound and sends handler a message with what -1
                // and an error text.
                if (table != null) {
                    List<FieldEntity> list = table.getFieldList();
                    for (FieldEntity fieldEntity : list) {
                        // The first field that is text or textarea, not hidden and search-enabled
                        // is enough to show the search bar and the scan image, so the loop stops
                        // there.
                        if ((TextUtils.equals("text", fieldEntity.getDataType()) ||
                                TextUtils.equals("textarea", fieldEntity.getDataType()))
                                && !fieldEntity.getHidden()
                                && fieldEntity.getSearchEnable()) {
                            listView.getSearchBar().setVisibility(View.VISIBLE);
                            listView.getScanImg().setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    // With a parent name, the title is the table name, a colon and the parent
                    // name, e.g. Orders:Main. Otherwise a null or empty table name gives an empty
                    // title.
                    if(pname!=null){
                        setTitle(table.getTableName()+":"+pname);
                    }else{
                        setTitle(TextUtils.isEmpty(table.getTableName())?"":table.getTableName());
                    }

                    // The add button appears only when the table allows adding; the search button
                    // after it is always added.
                    if (table.CanAdd()) {
                        TopButton btn = new TopButton(AppListPage.this);
                        btn.setIcon(R.drawable.icon_add);
                        btn.setOnClickListener(addListener);
                        getTitleBar().addButton(btn);
                    }

                    TopButton btn = new TopButton(AppListPage.this);
                    btn.setIcon(R.drawable.icon_search);
                    btn.setOnClickListener(searchListener);
                    getTitleBar().addButton(btn);

                    // The row listener is bound here, so table is already non-null whenever
                    // listener or the search dialog runs.
                    listView.bindData(table, defQuery, listener);
                    listView.rowsView.setOnScrollListener(onScrollListener);
                } else {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "\u6570\u636e\u83b7\u53d6\u5931\u8d25";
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
        // Defaults to false and reaches the form only when pid is set.
        readonly = getIntent().getBooleanExtra("readonly", false);
        // Only the exact string true enables side slip; a missing extra gives false.
        allowSideSlip = "true".equals(getIntent().getStringExtra("allowSideSlip"));

        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getStringExtra("mode");
        }
        if (getIntent().hasExtra("query")) {
            defQuery = getIntent().getStringExtra("query");
        }
        // With pid 12 and pcloud order, a query extra of &type=1 becomes
        // &type=1&pid=12&pcloud=order. A null pcloud is appended as the text null.
        if (pid != null) {
            defQuery += "&pid=" + pid + "&pcloud=" + pcloud;
        }
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Set by onScroll once the last row is visible, and cleared only after the idle state has
        // triggered a load.
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading waits until scrolling stops at the end, so one fling to the bottom requests
            // one page.
            if (scrollState == SCROLL_STATE_IDLE && isLastRow) {
                if (listView != null) {
                    showProgress();
                    if (listView.getPager() != null) {
                        listView.getPager().setLabTitleTxt("正在加载...");
                    }
                    listView.loadMore();
                }
                isLastRow = false;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: first visible 15, 5 visible and 20 in total gives 15+5=20, the end. The
            // totalItemCount check stops an empty list (0+0=0) from counting as the end.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)
                    && totalItemCount > 0) {
                isLastRow = true;
            }
        }
    };

    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showProgress();
            // Position 0 makes onActivityResult reload the list when the form returns.
            currentPosition = 0;
            Intent intent = new Intent(AppListPage.this, AppFormPage.class);
            intent.putExtra("cloud", cloud);
            intent.putExtra("op", "Add");
            if (pid != null) {
                intent.putExtra("pid", pid);
                intent.putExtra("pcloud", pcloud);
                intent.putExtra("pname", pname);
            }
            startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // Created once with the current table and queryParams and then reused, so earlier
            // search input persists between openings; the confirm listener is set again on every
            // opening.
            if (searchbox == null) {
                searchbox = new SearchBoxDialog(AppListPage.this, table, queryParams);
            }
            searchbox.setLight(0.7f);
            searchbox.showAtLocation((View) findViewById(R.id.main_page),
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);// 设置layout在PopupWindow中显示的位置
            searchbox.setSearchConfirmListener(new SearchBoxDialog.SearchConfirmListener() {
                @Override
                public void onSearchConfirm(Map<String, String> queryParams) {
                    listView.query(queryParams);
                }
            });
        }
    };

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long id) {
            currentPosition = position;
            // Taps are ignored while the list disallows clicks or when the position falls outside
            // itemList.
            if (!listView.rowsView.isAllowItemClick() || position < 0
                    || position > listView.itemList.size() - 1)
                return;

            BaseListItem item = listView.itemList.get(position);

            // A Show action with a URL wins over every other mode and opens a web page with the
            // record id appended.
            ActionEntity action = table.getAction("Show", null);
            if (action != null && action.getActionUrl() != null) {
                Intent intent = new Intent(AppListPage.this, WebPage.class);

                intent.putExtra("title", table.getTableName());
                intent.putExtra("url", action.getActionUrl() + "&id=" + item.getId());
                startActivityForResult(intent, 0);
            } else if ("action".equals(mode) && "user[contact]".equals(cloud)) {
                // Compares the stored user id, 0 when none is stored, with the row id. A match
                // shows a toast and keeps the page open.
                String mid = getSharedPreferences("userpwd", MODE_PRIVATE).getString("userid", "0");
                if (mid.equals(item.getId())) {
                    Toast.makeText(AppListPage.this, "不能和自己对话", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                Intent data = new Intent();
                data.putExtra("result", "user[contact]");
                data.putExtra("id", item.getId());
                // The phone comes from the mobile field of the row's JSON, or is empty when the
                // row has no JSON.
                data.putExtra("phone", item.getJson() == null ? "" : item.getJson().optString("mobile"));
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if ("select".equals(mode)) {
                Intent data = new Intent();
                // Select mode hands the whole row JSON back to the caller as text.
                data.putExtra("data", item.getJson().toString());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                Intent intent = new Intent(AppListPage.this, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("id", item.getId());
                intent.putExtra("op", "Show");
                // The parent extras and readonly reach the form only when this list has a parent.
                if (pid != null) {
                    intent.putExtra("pid", pid);
                    intent.putExtra("pname", pname);
                    intent.putExtra("pcloud", pcloud);
                    intent.putExtra("readonly", readonly);
                }
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 results, from form and web pages, fall through to reload, which runs only
        // after an add or when the clicked row was among the first ten.
        if (requestCode == 1 && data != null) {
            // Request code 1 fills the search dialog's text. Code 2 fills the list's search bar
            // and queries at once with key_word.
            searchbox.searchBar.getEditTxt().setText(data.getStringExtra("result"));
        } else if (requestCode == 2 && data != null) {
            listView.getSearchBar().getEditTxt().setText(data.getStringExtra("result"));
            queryParams.put("key_word", data.getStringExtra("result"));
            listView.query(queryParams);
        } else if (currentPosition < 10) {
            listView.reload();
        }
    }

    public String getAppListPageTitle() {
        // Falls back to the title extra until the table has loaded.
        return null != table ? table.getTableName() : title;
    }

}
