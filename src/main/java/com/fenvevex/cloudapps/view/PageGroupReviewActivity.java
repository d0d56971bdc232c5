/*
 * Shows the group records chosen in the application's group selection map and adds one child row
 * per selection under a parent record. onCreate reads the target table, the parent id and cloud,
 * and the group field and column names from the intent. It derives the group table from the group
 * field's foreign cloud and lists the cached group records. Submitting runs SubmitThread in the
 * background. SubmitThread stores the last response in submit_result, removes the entries it added
 * from the shared map and posts a message. The handler then calls HandleSubmit on the main thread
 * to read that response.
 */
package com.fenvevex.cloudapps.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CacheUtil;
import com.fenvevex.cloudapps.uitl.CloudJsonArray;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.view.adapter.GroupItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PageGroupReviewActivity extends BaseActivity {
	private String cloud;
	private TableEntity table;
	private TableEntity gTable;
	private String group_cloud;
	private GroupItemAdapter itemAdapter;
	private List<CommonEntity> itemList = new ArrayList<CommonEntity>();
	private ListView groupItemView;
	private CommonEntity activeGroup;
	private Button btnSubmit;
	ProgressBar prgWaiting;
	private Handler handler;
	private MyApplication app;
	private String pcloud;
	private Integer pid;
	private String groupField;
	private String groupName;
	private String groupValue;
	private TextView txt_title;
	/**
	 * Written by SubmitThread and read by HandleSubmit once the thread's what 1 message arrives.
	 * It holds only the last response.
	 */
	private CloudJsonObject submit_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_group_review);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		app = (MyApplication) this.getApplicationContext();

		groupItemView = (ListView) findViewById(R.id.item_list);
		prgWaiting = (ProgressBar) findViewById(R.id.prg_loading);
		txt_title = (TextView)findViewById(R.id.topbar_title);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(submitOnClick);
		cloud = this.getIntent().getStringExtra("cloud");
		table = CloudUtil.LoadTable(this, cloud);
		pid = this.getIntent().getIntExtra("pid", 0);
		pcloud = this.getIntent().getStringExtra("pcloud");
		groupField = this.getIntent().getStringExtra("group_field");
		groupName = this.getIntent().getStringExtra("group_name");
		groupValue = this.getIntent().getStringExtra("group_value");
		FieldEntity gField = table.getFieldByName(groupField);
		// The group field's foreign cloud names the table whose records are listed and selected.
		group_cloud = gField.getForeignerCloud();
		gTable = CloudUtil.LoadTable(this, group_cloud);
		txt_title.setText(table.getTableName());
		setItemAdapter();
		
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// The progress bar is hidden for any message, but only what 1 leads to handling
				// the submit result.
				prgWaiting.setVisibility(View.INVISIBLE);
				if(msg.what==1)
				{
					HandleSubmit();
				}
			}
		};
		
		CloudJsonArray array = new CloudJsonArray();
		// Map keys are group record ids. Ids with no cached record are left out of the list but
		// still take part in the submit.
		Iterator<Entry<Integer, Integer>> iterator = app.getGroupSelectMap().entrySet().iterator(); 
		while (iterator.hasNext()) {			
			Entry<Integer, Integer> entity = iterator.next();
			CloudJsonObject object = CacheUtil.getCacheRecord(this, group_cloud, entity.getKey());
			if(object!=null)
				array.put(object);
		}
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backOnClick);	
		
		CloudUtil.BindPage(gTable, array, itemList);
		
		prgWaiting.setVisibility(View.INVISIBLE);
	}
	
	public void HandleSubmit(){
        // On success the caller gets RESULT_OK. On failure the server remark is shown and the
        // button comes back, so a retry sends only the selections still in the map.
        if(submit_result.getInt("id")==200){
			setResult(RESULT_OK);
			finish();
        }
        else{						
			Toast.makeText(PageGroupReviewActivity.this, submit_result.getString("remark"), Toast.LENGTH_SHORT).show(); 
			btnSubmit.setVisibility(View.VISIBLE);	
        }
	}
	
	private void setItemAdapter() {
		itemAdapter = new GroupItemAdapter(this, table, itemList,
				app.getGroupSelectMap());
		groupItemView.setAdapter(itemAdapter);
		groupItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
			}
		});
	}

	View.OnClickListener submitOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// With an empty map nothing is sent. This also means the thread always sets
			// submit_result before HandleSubmit reads it.
			if (app.getGroupSelectMap().size()==0)
				Toast.makeText(PageGroupReviewActivity.this, "至少选择一个"+gTable.getTableName(), Toast.LENGTH_SHORT).show(); 
			else
			{
				// The button stays hidden while the thread runs, which blocks a second concurrent
				// submit.
				btnSubmit.setVisibility(View.INVISIBLE);
            	prgWaiting.setVisibility(View.VISIBLE);	
            	new SubmitThread().start();
			}
		}
	};
	
	View.OnClickListener backOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			setResult(RESULT_CANCELED);
		}
	};
	
	public class SubmitThread extends Thread{
		public void run(){				
			Map<String, String> entity;
			FieldEntity parentField = table.getParentField(pcloud);
			List<Integer> ids = new ArrayList<Integer>();
			
			Iterator iterator = app.getGroupSelectMap().entrySet().iterator(); 
			while (iterator.hasNext()) {
				entity = new HashMap<String, String>();
				Entry<Integer, Integer> item = (Entry<Integer, Integer>) iterator.next();
				// Each row links to the parent through the parent field and stores the selection:
				// for an entry 7→3, groupField gets "7" and the column named by groupValue gets
				// "3".
				entity.put(parentField.getKeyName(), pid.toString());
				entity.put(groupField, item.getKey().toString());
				entity.put(groupValue, item.getValue().toString());
				submit_result = CloudUtil.SubmitForm(PageGroupReviewActivity.this, "Add", table, entity);	
				// The loop stops at the first failure. Rows added before it are recorded in ids.
				if(submit_result.getInt("id")==200)
					ids.add(item.getKey());
				else
					break;
			}
			
			// Entries are removed after the loop, not while iterating, so the iterator is never
			// invalidated.
			for(Integer id : ids){
				app.getGroupSelectMap().remove(id);
			}
			
			Message msg = new Message();
			msg.what = 1;				
			handler.sendMessage(msg);	    	                    
		}
	}
	
}
