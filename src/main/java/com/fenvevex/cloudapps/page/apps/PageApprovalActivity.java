/*
 * Shows a three-tab to-do screen with statuses 1, 2 and 5, in that tab order. On every resume it
 * sends one "ApprovalCount" request per status. Each response's rows are stored on the matching
 * TaskEntity and regrouped into rows of three items for that tab's ExpandableListView. For status
 * 1 the summed counts become the application's task badge. MyAdapter creates each tab page and
 * attaches a ViewHolder to its TaskEntity; loadApproval and ShowApprovalCount dereference that
 * holder. Tapping an item opens AppListPage filtered by status and the current user.
 */
package com.fenvevex.cloudapps.page.apps;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.DensityUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.cell.ApprovalAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageApprovalActivity extends BasePage {
    /**
     * Pager adapter; notified after each response so the tabs refresh.
     */
    private MyAdapter adapter;

    /**
     * The three tabs in page order; index 0, 1 and 2 hold statuses 1, 2 and 5, and every lookup by
     * status scans this list.
     */
    private List<TaskEntity> taskList;
    private MyApplication app;

    /**
     * Reset and re-summed on each ShowApprovalCount call, so it holds the total of whichever tab
     * was rendered last.
     */
    private Integer badge = 0;
    private IndicatorViewPager indicatorViewPager;

    /**
     * Per-tab state: groupArray has one empty header per row, childArray holds up to three items
     * per row, and jItems keeps the last server rows.
     */
    private class TaskEntity{
        String label;
        int status;
        private List<String> groupArray = new ArrayList<String>();
        private List<List<CommonEntity>> childArray = new ArrayList<List<CommonEntity>>();
        ViewHolder viewHolder;
        private CloudJsonArray jItems;
    }

    private int currentStatus = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplicationContext();
        // Registers this activity with the application object.
        app.setApprovalView(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three requests run at once; the first callback to arrive calls hideProgress.
        showProgress();
        loadApproval(1);
        loadApproval(2);
        loadApproval(5);
    }

    private void initView() {
        setTitle("待办事项");
        getTitleBar().getLeftButton().setVisibility(View.GONE);

        // Added to the custom view before the findViewById calls below, which only find the pager
        // and indicator once this tree is attached.
        View applyView = View.inflate(getApplicationContext(), R.layout.activity_page_approval, null);

        LinearLayout viewCustom = getCustomView();
        viewCustom.addView(applyView);

        ViewPager viewPager = (ViewPager) findViewById(R.id.approval_viewPager);
        ScrollIndicatorView scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.approval_indicator);

        float unSelectSize = 12;
        // Selected and unselected sizes are equal, so switching tabs changes only the text colour.
        float selectSize = unSelectSize;

        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196F3, 0xff888888).setSize(selectSize, unSelectSize));
        scrollIndicatorView.setScrollBar(new ColorBar(this, 0xff2196F3, 4));
        // With three pages, a limit of 2 keeps every page alive, so each TaskEntity's viewHolder
        // stays attached to a live view.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        // Must run before the adapter is set, since getCount and getViewForTab read taskList.
        initData();
        adapter = new MyAdapter();
        indicatorViewPager.setAdapter(adapter);

    }

    private void initData() {
        taskList = new ArrayList<>();
        TaskEntity taskEntity1 = new TaskEntity();
        taskEntity1.status = 1;
        taskEntity1.label = "待我办理";

        TaskEntity taskEntity2 = new TaskEntity();
        taskEntity2.status = 2;
        taskEntity2.label = "我已办理";

        TaskEntity taskEntity5 = new TaskEntity();
        taskEntity5.status = 5;
        taskEntity5.label = "我的申请";
        taskList.add(taskEntity1);
        taskList.add(taskEntity2);
        taskList.add(taskEntity5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不销毁index
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the main view's task to the background instead of finishing this screen,
            // and the event is consumed.
            app.mainView.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The adapter wraps the task's own groupArray and childArray lists. ShowApprovalCount clears
     * and refills those same lists, so notifyDataSetChanged is enough to show new data.
     */
    private void setAdapter(final TaskEntity taskEntity) {
        taskEntity.viewHolder.approvalAdapter = new ApprovalAdapter(this, taskEntity.groupArray, taskEntity.childArray);
        taskEntity.viewHolder.listView.setAdapter(taskEntity.viewHolder.approvalAdapter);
        taskEntity.viewHolder.listView.setDividerHeight(0);
        taskEntity.viewHolder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPositon, int childPosition, long id) {
                // The clicked item's "key_name" picks the cloud that AppListPage opens.
                String cloud = taskEntity.childArray.get(groupPositon).get(childPosition).getJsonObject().getString("key_name");
                Intent intent = new Intent(PageApprovalActivity.this, AppListPage.class);
                intent.putExtra("cloud",cloud);
                // For status 2 and a user id of 42 this yields "&TASKTYPE=2&review_entity=42".
                intent.putExtra("query","&TASKTYPE="+taskEntity.status+"&review_entity="+ CloudUtil.getUserid(PageApprovalActivity.this));
                startActivity(intent);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Sends TASKTYPE as a string. The callback locates the tab by status, so responses may arrive
     * in any order.
     */
    public void loadApproval(final int status){
        Map<String,String> params = new HashMap<String, String>();
        params.put("TASKTYPE", ""+status);
        AppAction.getJSONObject(PageApprovalActivity.this, "ApprovalCount", params, new HttpRequest.OnHttpResponse() {

            @Override
            public void httpResponse(CloudJsonObject jResponse) {
                hideProgress();

                // With no response or no "rows" array, only the refresh spinner is stopped and the
                // tab keeps its previous data.
                if (jResponse == null || jResponse.getJSONArray("rows") == null) {
                    for (TaskEntity t : taskList) {
                        if (t.status == status) {
                            t.viewHolder.mSwipeLayout.setRefreshing(false);
                            break;
                        }
                    }
                    return;
                }
                CloudJsonArray jItems = jResponse.getJSONArray("rows");
                // An empty array sets a per-status "none" message, then still falls through so
                // ShowApprovalCount shows the label and clears the list.
                if (jItems != null && jItems.length() == 0){
                    for (TaskEntity t : taskList) {
                        if (t.status == status) {
                            switch (status){
                                case 1:t.viewHolder.mNoTask.setText("暂无待我办理");break;
                                case 2:t.viewHolder.mNoTask.setText("暂无我已办理");break;
                                case 5:t.viewHolder.mNoTask.setText("暂无我的申请");break;
                            }
                            break;
                        }
                    }
                }
                for (TaskEntity t : taskList) {
                    if (t.status == status) {
                        // Stores the rows and then rebuilds that tab's groups.
                        t.jItems = jItems;
                        ShowApprovalCount(t);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                for (TaskEntity t : taskList) {
                    if (t.status == status) {
                        t.viewHolder.mSwipeLayout.setRefreshing(false);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Needs taskEntity.viewHolder and its approvalAdapter to be set by getViewForPage and
     * setAdapter first.
     */
    public void ShowApprovalCount(TaskEntity taskEntity){
        badge = 0;
        taskEntity.childArray.clear();
        taskEntity.groupArray.clear();

        // Covers the state before any response (jItems null) and an empty reply. For status 1 this
        // also resets the app badge to 0.
        if(taskEntity.jItems == null || taskEntity.jItems.length() == 0){
            taskEntity.viewHolder.mNoTask.setVisibility(View.VISIBLE);
            if(taskEntity.status == 1) {
                app.setBadgeTask(0);
                app.notifyBadge();
            }
            taskEntity.viewHolder.approvalAdapter.notifyDataSetChanged();
            return;
        }
        taskEntity.viewHolder.mNoTask.setVisibility(View.INVISIBLE);
        List<CommonEntity> group = null;
        for(int k = 0; k < taskEntity.jItems.length(); k++){
            // Opens a new row every third item. For example, 7 rows start groups at k = 0, 3 and
            // 6, giving sizes 3, 3 and 1.
            if(k % 3 == 0){
                taskEntity.groupArray.add("");
                group = new ArrayList<>();
                taskEntity.childArray.add(group);
            }
            CloudJsonObject jfeature = taskEntity.jItems.getJSONObject(k);
            CommonEntity item = new CommonEntity();
            item.setNotice("item");
            item.setTitle(jfeature.getString("table_name"));
            item.setSubtitle1(jfeature.getString("count"));
            item.setIcon(jfeature.getString("key_name"));
            item.setJsonObject(jfeature);
            group.add(item);

            // A missing count counts as 0; counts of 2, 5 and 0 give a badge of 7.
            Integer count = jfeature.getInteger("count", 0);
            badge += count;
        }
        taskEntity.viewHolder.approvalAdapter.notifyDataSetChanged();
        // Expands every group after the data refresh, so the new rows are visible open.
        for(int i=0;i<taskEntity.groupArray.size();i++) {
            taskEntity.viewHolder.listView.expandGroup(i);//默认全部展开
        }

        // Only the status 1 tab updates the application badge.
        if(taskEntity.status == 1) {
            app.setBadgeTask(badge);
            app.notifyBadge();
        }
    }

    public Integer getBadge(){
        return badge;
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when convertView is given; the label and width are reapplied
            // every time.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            String title = taskList.get(position).label;
            textView.setText(title);

            int witdh = getTextWidth(textView);
            int padding = DensityUtil.dipToPix(PageApprovalActivity.this, 8);
            // A text width of 100 px plus 8 dp at density 2 (16 px) gives 130 + 16 = 146 px.
            textView.setWidth((int)(witdh*1.3f) + padding);

            return convertView;
        }

        /**
         * A new page creates a holder, attaches it to the task and binds the adapter. A reused
         * view takes its holder from the tag. Listeners are then set again and the current jItems
         * are re-rendered.
         */
        @Override
        public View getViewForPage(final int position, View convertView, ViewGroup container) {
            final TaskEntity task = taskList.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                task.viewHolder = holder;
                convertView = getLayoutInflater().inflate(R.layout.approval_item, container, false);

                holder.listView = (ExpandableListView)convertView.findViewById(R.id.taskList);
                holder.listView.setGroupIndicator(null);
                holder.mNoTask = (TextView)convertView.findViewById(R.id.lab_notask);
                holder.mSwipeLayout = (SwipeRefreshLayout)convertView.findViewById(R.id.id_swipe_ly);
                convertView.setTag(holder);
                setAdapter(task);
            } else {
                holder = (ViewHolder)convertView.getTag();
                task.viewHolder = holder;
            }

            // Pull-to-refresh is enabled only when the first row's top sits at the list top, so
            // dragging down mid-list scrolls the list. With no child rows, enable stays false.
            holder.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    if(task.viewHolder.listView != null && task.viewHolder.listView.getChildCount() > 0){
                        // check if the first item of the list is visible
                        boolean firstItemVisible = task.viewHolder.listView.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = task.viewHolder.listView.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    task.viewHolder.mSwipeLayout.setEnabled(enable);
                }
            });

            holder.mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

                @Override
                public void onRefresh() {
                    showProgress();
                    // Maps the page position back to its status in the same order as taskList.
                    switch (position){
                        case 0:loadApproval(1);break;
                        case 1:loadApproval(2);break;
                        case 2:loadApproval(5);break;
                    }
                }
            });
            holder.mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.darker_gray));
            // Before the first response jItems is null, so the page starts with the no-task label
            // shown.
            ShowApprovalCount(task);
            return convertView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps existing pages when notifyDataSetChanged is called, so the holders stored on
            // each TaskEntity stay valid.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /**
         * 获取文本的宽度
         */
        private int getTextWidth(TextView textView) {
            // Returns bounds.left plus the bounds width in pixels; a null view or empty text gives
            // 0.
            int w = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                Paint paint = textView.getPaint();
                // 获取text的bounds值，bounds是一个    矩形区域（包含text，有一定的宽和高）
                paint.getTextBounds(text, 0, text.length(), bounds);
                //获取bounds最左边的x值
                int left = bounds.left;
                //获取bounds的宽度
                int right = bounds.width();

                w = left + right;

            }
            return w;
        }
    }

    /**
     * Views of one tab page plus the adapter bound to its list.
     */
    private class ViewHolder{
        ExpandableListView listView;
        TextView mNoTask;
        ApprovalAdapter approvalAdapter;
        SwipeRefreshLayout mSwipeLayout;
    }
}
