/*
 * Full-screen popup that lets a PageFormActivity pick one or several records of a cloud table for
 * a form field. TableThread loads the table definition and PageThread fetches one page of rows.
 * Each worker stores its result in a shared field (table or page) and posts a message to the
 * handler. There, HandleTable builds the adapter and requests the first page, and HandlePage
 * appends rows and advances pageIndex. Query must supply the field before selection works, because
 * item clicks and the add and multi-select buttons all read it. For an "entity" field a tap sets
 * the value and closes the popup; for "entities" taps accumulate and the bottom button commits
 * them.
 */
package com.fenvevex.cloudapps.view.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.bean.ActionEntity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.DensityUtil;
import com.fenvevex.cloudapps.uitl.FormUtil;
import com.fenvevex.cloudapps.uitl.PagerUtil;
import com.fenvevex.cloudapps.uitl.SystemUtil;
import com.fenvevex.cloudapps.view.BarCodeActivity;
import com.fenvevex.cloudapps.view.adapter.CommonListAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitySelectDialog extends PopupWindow {
	private View SelectView;
	private View viewBottom;
	private Button btnSelect;
	private EditText txtEntities;
	private LinearLayout viewToolbar;
	private ImageView btnScan;
	private ImageView btnAdd;
	private TextView txt_title;
	private EditText txt_search;
	private ImageView btnSearch;
	private Button mBack;
	private ListView recordList;
	private Handler handler;
	private View footer; // 列表底部加载按钮
	/**
	 * Guards Page so only one page request is in flight at a time. Page sets it and HandlePage
	 * clears it.
	 */
	private Boolean loading = false;
	private String cloud;
	private String mode = "list";
	private Boolean multi = false;
	private String key_words;
	
	/**
	 * Maps entity id to title for records picked in multi-select mode; the id keys stop a record
	 * from being added twice.
	 */
	private Map<Integer, String> selectEntities = new HashMap<Integer, String>();
	
	private TableEntity table;
	/**
	 * Appended verbatim into every page URL; Query supplies it.
	 */
	String default_query = "";
	private List<CommonEntity> entityList = new ArrayList<CommonEntity>(); // 分页数据集
	private CommonListAdapter adapter;
	/**
	 * Keys and values are appended to the URL without encoding.
	 */
	private Map<String, String> queryParams = new HashMap<String, String>(); // 附加的查询参数
	/**
	 * Number of the next page to request. Page(true) resets it to 1, and each HandlePage with a
	 * result adds one.
	 */
	private Integer pageIndex = 0;
	private Integer pageSize = 10;
	private Integer total = 0;
	private Integer totalPage = 0;
	
	private FieldEntity field;
	private String url;
	/**
	 * PageThread writes this and HandlePage reads it after message 2. When it is null, HandlePage
	 * only clears the loading flag.
	 */
	CloudJsonObject page = null;
	
	private SearchBoxDialog searchbox;
	private PageFormActivity context;
	private MyApplication app;

	public EntitySelectDialog(PageFormActivity context) {
		super(context);
		this.context = context;
		
		WindowManager mw = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mw.getDefaultDisplay().getWidth();

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SelectView = mLayoutInflater.inflate(R.layout.dialog_select_entity,
				null);

		this.setContentView(SelectView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dialogWindowAnim);

		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		
		viewBottom = (RelativeLayout)SelectView.findViewById(R.id.bottombar);
		btnSelect = (Button)SelectView.findViewById(R.id.btn_select);
		txtEntities = (EditText)SelectView.findViewById(R.id.txt_entities);
		
		txt_title = (TextView) SelectView.findViewById(R.id.topbar_title);
		txt_search = (EditText) SelectView.findViewById(R.id.txt_search);
		btnSearch = (ImageView)SelectView.findViewById(R.id.btn_search);
		mBack = (Button) SelectView.findViewById(R.id.select_entity_btn_back);
		recordList = (ListView) SelectView.findViewById(R.id.page_list);
		prgWaiting = (ProgressBar) SelectView.findViewById(R.id.prg_loading);
		viewToolbar = (LinearLayout) SelectView.findViewById(R.id.view_toolbar);
		btnScan = (ImageView) SelectView.findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(btnScanOnClick);
		btnAdd = (ImageView) SelectView.findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(btnAddOnClick);
		
		// Created on the constructing thread, so handleMessage runs on that thread's looper. what
		// 1 means the table finished loading; what 2 means a page did.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 消息(标志)处理
				if (msg.what == 1) {
					HandleTable();
				}
				if (msg.what == 2) {
					HandlePage();
				}
			}
		};


		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SystemUtil.CloseBoard(EntitySelectDialog.this.context, txt_search);
				Page(true);
				
				serach(key_words);
			}
		});
		
		txt_search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int i, KeyEvent keyevent) {
				// onKey fires for both key-down and key-up of Enter, and the loading guard in Page
				// drops the second call while the first request runs. Returning false lets the
				// EditText handle the key as well.
				if (i == KeyEvent.KEYCODE_ENTER) {
					SystemUtil.CloseBoard(EntitySelectDialog.this.context, txt_search);
					Page(true);
				}
				return false;
			}
		});
		
		btnSelect.setOnClickListener(MultiSelectListener);
		
		footer = context.getLayoutInflater().inflate(R.layout.page_more, null);
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Page(false);
			}
		});
		recordList.addFooterView(footer);// 设置列表底部视图
		// Sets the initial footer state with total 0 and an empty list.
		PagerUtil.setFooter(footer, total, entityList);
		
		// Starts a table load right away with whatever cloud holds now. Query starts another load
		// with the cloud it receives.
		TableThread table_thread = new TableThread();
		table_thread.start();
	}

	/**
	 * Reloads the table and, if a table is already loaded, pages right away. When the TableThread
	 * message arrives, HandleTable pages again unless a request is still in flight. Page reads the
	 * keyword from txt_search, not from key_words.
	 */
	public void serach(String key) {
		TableThread table_task = new TableThread();
		table_task.start();
		
		this.key_words = key;
		SystemUtil.CloseBoard(context, txt_search);
		
		if (table != null) {
			Page(true);
		}
	}
	
	public void Query(FieldEntity field, String cloud, String query) {
		this.cloud = cloud;
		this.default_query = query;
		this.field = field;
		// "entities" turns on multi-select and gives the bottom bar 56dp for the selected names
		// and the commit button. Any other type collapses the bar to height 0.
		if(field.getDataType().equals("entities")){
			this.multi = true;
			viewBottom.getLayoutParams().height = DensityUtil.dip2px(context, 56);
		}else{
			this.multi = false;
			viewBottom.getLayoutParams().height = 0;
		}
		TableThread table_task = new TableThread();
		table_task.start();
	}

	public void HandleTable() {
		// With no table, the add button is hidden and nothing is listed.
		if (table == null) {
			btnAdd.setVisibility(View.INVISIBLE);
		}else{
			if(!table.CanAdd()) {
				btnAdd.setVisibility(View.INVISIBLE);
			}
			
			this.txt_title.setText(table.getTableName());
			setAdapter();
			Page(true);
		}
	}

	private void setAdapter() {
		// The adapter shares entityList, so rows appended by HandlePage appear after
		// notifyDataSetChanged.
		this.adapter = new CommonListAdapter(context, this.table, entityList);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonEntity entity = entityList.get(position);
				
				// Single selection writes the title and id into the form, then falls through to
				// dismiss. A field type other than "entity" or "entities" only dismisses.
				if(field.getDataType().equals("entity")){
					context.SetFieldValue(field, entity.getTitle(), entity.getId().toString());
				}else if(field.getDataType().equals("entities")){
					// 多选时只累积选择项，不关闭窗口
					if(!selectEntities.containsKey(entity.getId())){
						selectEntities.put(entity.getId(), entity.getTitle());
						// Names are appended as "Title, ", so two picks read "A, B, ".
						txtEntities.setText(txtEntities.getText() + entity.getTitle() + ", ");
					}
					
					return;
				}
				dismiss();
			}
		});
	}

	public void Page(Boolean reload) {
		// Does nothing while a request runs or before the table is loaded.
		if (!loading && table != null) {
			loading = true;
			if (reload) {
				pageIndex = 1;
				entityList.clear();
			}
			StringBuffer query = new StringBuffer();
			// The keyword always comes from the search box and overwrites key_words.
			// getText().toString() is never null, so key_word is always sent, and it is empty when
			// the box is blank.
			key_words = txt_search.getText().toString();
			if (key_words != null) {
				query.append("&key_word=" + URLEncoder.encode(key_words));
			}
			for (Map.Entry<String, String> param : queryParams.entrySet()) {
				query.append("&" + param.getKey() + "=" + param.getValue());
			}
			
			if("select".equals(this.mode)){
				query.append("&mode=select");
			}
			// Example: table key "order", default_query "a=1", keyword "x", first page and
			// pageSize 10 give op=Page&_right=auto&cloud=order&a=1&&key_word=x&page=1&rows=10.
			url = "op=Page&_right=auto&cloud=" + table.getKeyName()
					+ "&" + this.default_query + "&"
					+ query.toString() + "&page=" + pageIndex + "&rows="
					+ pageSize;

			// HandlePage hides the progress bar again.
			this.prgWaiting.setVisibility(View.VISIBLE);
			// The request runs on a background thread; the result arrives later through the handler.
			new PageThread().start();
		}
	}

	/**
	 * Fills the search box and pages at once if the table is loaded. The table reload's message
	 * may page again through HandleTable.
	 */
	public void SetKeyword(String keyword) {
		TableThread table_thread = new TableThread();
		table_thread.start();
		
		this.txt_search.setText(keyword);
		Page(true);
	}

	public void HandlePage() {
		loading = false;
		if (page != null) {
			// total feeds PagerUtil.setFooter, which sets up the footer from total and the list
			// size.
			this.total = page.getInt("total");
			this.pageIndex++;
			// BindPage adds to entityList, so a reload relies on Page(true) having cleared it
			// first.
			CloudUtil.BindPage(this.table, page.getJSONArray("rows"), entityList);
			if(entityList.size() == 0){
				Toast.makeText(context, "查询不到记录", Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
			PagerUtil.setFooter(this.footer, total, entityList);
			this.prgWaiting.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sums 40 for the header, each item's measured height and the dividers between items. Three
	 * items of 50 with divider 1 give 40+150+2=192. An empty adapter gives 40 minus one divider
	 * height.
	 */
	private int getListheight(Adapter adapter, ListView listView) {
		if (adapter == null) {
			return 0;
		}
		int listHeight = 40; // 从ListView的header开始算
		for (int i = 0; i < adapter.getCount(); ++i) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			listHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		return listHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
	}

	// 加载分页
	public class PageThread extends Thread {
		@Override
		public void run() {
			// Runs off the constructing thread. url must already be set, which Page does before
			// starting this thread.
			page = CloudUtil.getJSONObject(context, url);
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	// 加载表
	public class TableThread extends Thread {
		@Override
		public void run() {
			// Uses cloud as it is at the moment the thread runs.
			table = CloudUtil.LoadTable(context, cloud);
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	ProgressBar prgWaiting;//加载进度条
	View.OnClickListener btnScanOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(context, BarCodeActivity.class);
			// The result for this request comes back to PageFormActivity.onActivityResult, not to
			// this popup.
			context.startActivityForResult(it, 10000);
		}
		
	};
	
	// 添加明细
	View.OnClickListener btnAddOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (table != null) {
				// With exactly one add action, it runs at once and the popup stays open. Otherwise
				// a chooser lists getAddItems, and the popup closes after a chosen action runs.
				if (table.getAddList().size() == 1) {
					FormUtil.HandleAddAction(context, field.getId(), table, table.getAddList().get(0));
				} else {
					new AlertDialog.Builder(context)
							.setTitle("请选择<" + field.getFieldName() + ">")
							.setItems(table.getAddItems(), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ActionEntity action = table.getAddList().get(which);
									if (action != null) {
										FormUtil.HandleAddAction(context, field.getId(), table, action);
										dismiss();
									}
								}
							}).show();
				}
			}
		}
	};
	
	// 批量选择
	View.OnClickListener MultiSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ids starts and ends with commas, e.g. ",3,7,", and names ends with ", ". The order
			// follows HashMap iteration, not the order of picking.
			String ids = ",";
			String names = "";
			for (Map.Entry<Integer, String> item : selectEntities.entrySet()) {
				ids += item.getKey() + ",";
				names += item.getValue() + ", ";
			}
			
			context.SetFieldValue(field, names, ids);
			// Clearing both the text and the map resets the selection for the next time the popup
			// opens.
			txtEntities.setText("");
			selectEntities.clear();
			dismiss();
		}

	};
}
