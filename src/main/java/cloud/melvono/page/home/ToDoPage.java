/*
 * Shows the user's approval tasks as three swipeable tabs (pending for me, handled by me and my
 * applications), each backed by a TaskEntity with status 1, 2 or 5. On every resume, and on
 * pull-to-refresh of one tab, loadApproval requests the ApprovalCount rows for a status. The
 * response is stored on the matching TaskEntity, and ShowApprovalCount rebuilds that tab's grouped
 * list through the ViewHolder that the pager adapter attached when it built the page. Totals for
 * status 1 are pushed to the application as the task badge. Tapping an item opens AppListPage
 * filtered by task type and user id.
 */
package cloud.melvono.page.home;

import android.content.Intent;
import android.content.SharedPreferences;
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

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.page.R;
import cloud.melvono.page.xui.cell.ApprovalAdapter;
import cloud.melvono.xui.page.AppListPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.util.DensityUtil;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：待办事项
 */
public class ToDoPage extends BasePage
{
	private BaseApplication app;
	/**
	 * Running total of the count fields, reset and rebuilt by each ShowApprovalCount call, so it
	 * holds the sum for whichever task was processed last.
	 */
	private Integer badge = 0;
	private IndicatorViewPager indicatorViewPager;
	private MyAdapter adapter;
	/**
	 * Preferences file read for the userid sent as review_entity when an item is opened.
	 */
	private SharedPreferences userpwd;
	/**
	 * Holds the three tabs in display order; pager positions 0, 1 and 2 map to status 1, 2 and 5,
	 * which the refresh listener relies on.
	 */
	private List<TaskEntity> taskList;
	private int currentStatus = 1;//1 待我办理，2 我已办理，5 我的申请
	/**
	 * Views of one tab page, kept as the page view's tag and also on its TaskEntity so responses
	 * can update that page.
	 */
	private class ViewHolder
	{
		SwipeRefreshLayout mSwipeLayout;
		ExpandableListView listView;
		ApprovalAdapter approvalAdapter;
		TextView mNoTask;
	}
	private class TaskEntity
	{
		String label;
		int status;	
		/**
		 * Last rows array received for this status; null until the first successful response.
		 */
		private CloudJsonArray jItems;
		/**
		 * ShowApprovalCount clears and refills these same list objects rather than replacing them,
		 * then notifies the adapter they were given to.
		 */
		private List<String> groupArray = new ArrayList<String>();
		private List<List<CommonEntity>> childArray = new ArrayList<List<CommonEntity>>();
		ViewHolder viewHolder;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplicationContext();
		initView();
		// Registers this page only after initView, so the adapter that appNotify uses already
		// exists.
		app.setTaskPage(this);
	}

	@Override
	public void appNotify()
	{
		// Reloads only the status 1 list.
		adapter.appNotify();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// One progress indicator covers three requests, and each response callback calls
		// hideProgress.
		showProgress();

		loadApproval(1);

		loadApproval(2);

		loadApproval(5);
	}

	/**
	 *  初始化控件
	 */
	private void initView()
	{		
		setTitle("待办事项");		
		getTitleBar().getLeftButton().setVisibility(View.GONE);	
		
		View applyView = View.inflate(getApplicationContext(), R.layout.activity_page_approval, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(applyView);
		
		ViewPager viewPager = (ViewPager)findViewById(R.id.approval_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView)findViewById(R.id.approval_indicator);
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196F3,0xff888888).setSize(12, 12));
		indicator.setScrollBar(new ColorBar(this, 0xff2196F3, 4));
        // A limit of 2 keeps all three pages alive, so their ViewHolders stay attached while
        // responses arrive for tabs not on screen.
        viewPager.setOffscreenPageLimit(2);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
		// initData must run before the adapter is created and set, since getCount and the page
		// builders read taskList.
		initData();
		adapter = new MyAdapter();
		indicatorViewPager.setAdapter(adapter);
	}
	
	private void initData()
	{		
		taskList = new ArrayList<TaskEntity>();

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
		// Back moves the main page's task to the background instead of finishing this page, and
		// returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			app.getMainPage().moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Called once per page, when its view is first inflated, to attach an ApprovalAdapter and the
	 * item click handler.
	 */
	private void setAdapter(final TaskEntity taskEntity)
	{
		taskEntity.viewHolder.approvalAdapter = new ApprovalAdapter(this, taskEntity.groupArray,
				taskEntity.childArray);
		taskEntity.viewHolder.listView.setAdapter(taskEntity.viewHolder.approvalAdapter);
		taskEntity.viewHolder.listView.setDividerHeight(0);
		taskEntity.viewHolder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPositon, int childPosition,
					long arg4)
			{
				// The positions index the same nested lists that ShowApprovalCount filled, so a
				// click maps to the CommonEntity holding the raw row.
				CloudJsonObject jfeature = (taskEntity.childArray.get(groupPositon)).get(childPosition).getJsonObject();
				if (jfeature != null)
				{
					String cloud = jfeature.getString("key_name");
					Intent intent = new Intent(ToDoPage.this, AppListPage.class);

					intent.putExtra("cloud", cloud);
					// For status 2 and stored userid u1 the query is &TASKTYPE=2&review_entity=u1;
					// a missing userid leaves the value empty.
					intent.putExtra("query", "&TASKTYPE=" + taskEntity.status + "&review_entity="
							+ userpwd.getString("userid", ""));
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});
	}
	private class MyAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter
	{
		@Override
		public int getCount()
		{
			return taskList.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			String title = taskList.get(position).label;
			
			textView.setText(title);
			// Tab width is 1.3 times the measured text width plus the 8-unit spacing from
			// DensityUtil; text 100 wide gives 130 plus that spacing.
			int width = getTextWidth(textView);
			int space = DensityUtil.dipToPix(ToDoPage.this, 8);
			textView.setWidth((int)(1.3f*width)+space);
			return convertView;
		}
		
		@Override
		public View getViewForPage(final int position, View convertView, ViewGroup container)
		{
			final TaskEntity task = taskList.get(position);
			ViewHolder holder;
			// A fresh holder is built only on first inflation, and reused views recover it from
			// the tag; either way task.viewHolder is pointed at it.
			if (convertView == null)
			{
				holder = new ViewHolder();
				task.viewHolder = holder;	
				convertView = getLayoutInflater().inflate(R.layout.approval_item, container, false);
				holder.listView = (ExpandableListView) convertView.findViewById(R.id.taskList);
				holder.listView.setGroupIndicator(null);
				holder.mNoTask = (TextView) convertView.findViewById(R.id.lab_notask);
				holder.mSwipeLayout = (SwipeRefreshLayout) convertView.findViewById(R.id.id_swipe_ly);			
				convertView.setTag(holder);
				setAdapter(task);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				task.viewHolder = holder;
			}	
			
			// Enables pull-to-refresh only when the first row is shown with its top at the list
			// edge, so swiping down inside a scrolled list scrolls it instead of refreshing.
			holder.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					boolean enable = false;
					if(task.viewHolder.listView != null && task.viewHolder.listView.getChildCount() > 0){
						boolean firstItemVisible = (task.viewHolder.listView.getFirstVisiblePosition() == 0)?true:false;
						boolean topOfFirstItemVisible = (task.viewHolder.listView.getChildAt(0).getTop() == 0)?true:false;
						enable = (firstItemVisible && topOfFirstItemVisible)?true:false;
					}
					task.viewHolder.mSwipeLayout.setEnabled(enable);
				}
			});
			
			holder.mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					showProgress();
					// Maps the pager position back to a status using taskList's order from
					// initData.
					switch (position)
					{
					case 0:
						loadApproval(1);
						break;
					case 1:
						loadApproval(2);
						break;
					case 2:
						loadApproval(5);
						break;
					default:
						break;
					}
				}
			});
			holder.mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.darker_gray));		
			// Redraws from the cached rows so a rebuilt page shows data already loaded.
			ShowApprovalCount(task);
			
			return convertView;
		}		
		
		public void appNotify()
		{
			loadApproval(1);
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// -1 即 POSITION_UNCHANGED，表示页面位置不变
			return PagerAdapter.POSITION_UNCHANGED;
		}
		
		private int getTextWidth(TextView txt) {
			int width = 0;
			if (txt != null) {
				Rect rect = new Rect();
				String bodyText = txt.getText().toString();
				Paint p = txt.getPaint();
				p.getTextBounds(bodyText, 0, bodyText.length(), rect);
				// Adds the left bearing offset to the bounds width, measuring from the text origin
				// to the right edge.
				width = rect.left + rect.width();
			}
			return width;
		}
	}
	public void loadApproval(final int status)
	{	
		Map<String, String> params = new HashMap<String, String>();
		// The status is sent as TASKTYPE; each object in the response's rows array is read for
		// table_name, count and key_name.
		params.put("TASKTYPE", status +"");
		AppAction.getJSONObject(this, "ApprovalCount", params, new HttpRequest.OnHttpResponse()
		{
			
			@Override
			public void httpResponse(CloudJsonObject response)
			{
				hideProgress();
				// With no response or no rows, only the matching tab's refresh spinner is stopped,
				// and its list keeps its previous contents.
				if (response == null || response.getJSONArray("rows") == null)
				{
					for (TaskEntity task : taskList){
						if (task.status == status){
							task.viewHolder.mSwipeLayout.setRefreshing(false);
							break;						
						}
					}
					return;
				}
				CloudJsonArray jItems = response.getJSONArray("rows");
				// An empty array sets the tab's empty-state text, and ShowApprovalCount below then
				// makes it visible.
				if (jItems != null && jItems.length() == 0){
					for (TaskEntity task : taskList){
						if (task.status == status){
							if(task.viewHolder != null && task.viewHolder.mNoTask != null){
								switch (status)
								{
								case 1:
									task.viewHolder.mNoTask.setText("暂无待我办理");
									break;
								case 2:
									task.viewHolder.mNoTask.setText("暂无我已办理");
									break;
								case 5:
									task.viewHolder.mNoTask.setText("暂无我的申请");
									break;
								default:
									break;
								}							
							}
							break;						
						}
					}
				}
				for (TaskEntity task : taskList){
					if (task.status == status){
						// Stores the rows on the one task whose status matches and rebuilds its
						// grouped lists.
						task.jItems = jItems;
						ShowApprovalCount(task);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				for (TaskEntity task : taskList){
					if (task.status == status){
						task.viewHolder.mSwipeLayout.setRefreshing(false);
						break;						
					}
				}				
			}
		});
	}


	/**
	 * Rebuilds a task's groups from its rows, three items per group, and sums their count values
	 * into badge.
	 */
	public void ShowApprovalCount(TaskEntity task)
	{				
		badge = 0;
		task.childArray.clear();
		task.groupArray.clear();
		List<CommonEntity> child = null;
		
		if (task.jItems == null || task.jItems.length() == 0)
		{
			// With no rows the lists stay empty and the no-task label is shown; badge stays 0 and
			// is not pushed, even for status 1.
			task.viewHolder.mNoTask.setVisibility(View.VISIBLE);
			if(task.viewHolder.approvalAdapter != null)
				task.viewHolder.approvalAdapter.notifyDataSetChanged();
			return;
		}
		
		if (task.viewHolder.mNoTask != null){
			task.viewHolder.mNoTask.setVisibility(View.INVISIBLE);
		}
		
		for (int k = 0; k < task.jItems.length(); k++)
		{
			// Every third row starts a new untitled group, so 7 rows give groups of 3, 3 and 1,
			// and child is set at k equal to 0 before its first use.
			if (k % 3 == 0)
			{
				task.groupArray.add("");
				child = new ArrayList<CommonEntity>();
				task.childArray.add(child);
			}

			CloudJsonObject jfeature = task.jItems.getJSONObject(k);
			CommonEntity common = new CommonEntity();
			common.setNotice("item");
			common.setTitle(jfeature.getString("table_name"));// 表单名
			common.setSubtitle1(jfeature.getString("count"));// 待办条数
			common.setIcon(jfeature.getString("key_name"));// 表key
			common.setJsonObject(jfeature);
			child.add(common);

			// A missing count adds 0; counts of 2, 0 and 5 give a badge of 7.
			Integer count = (jfeature.getInteger("count", 0));// 待办条数
			badge = badge + count;
		}
		task.viewHolder.approvalAdapter.notifyDataSetChanged();
		// Groups are expanded after the adapter is notified, so all items show without tapping a
		// group header.
		for (int i = 0; i < task.groupArray.size(); i++){
			task.viewHolder.listView.expandGroup(i);
		}
		// Only the status 1 total feeds the application badge.
		if (task.status == 1){
			app.setBadgeTask(badge);
			app.notifyBadge();
		}	
	}
	
	/**
	 * 返回待办事项Count
	 */
	public Integer getBadge()
	{
		// Returns the total from the most recent ShowApprovalCount call, whichever tab it served.
		return badge;
	}
	
}
