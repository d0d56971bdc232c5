/*
 * Lists mail records a page at a time from the server's api.do Page call, with keyword search, a
 * load-more footer and a menu to write a mail or switch between the inbox, draft, sent and deleted
 * folders. The table definition arrives asynchronously through AppAction.loadTable; once it is
 * known, setAdapter binds entityList to the list view and Page fills it. All paging goes through
 * Page, which keeps pageIndex and total and shows or hides the footer. entityList is shared by the
 * adapter, Page and AddSubItems, and the code only changes it in place.
 */
package com.fenvevex.cloudapps.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.widget.cell.CommonListAdapter;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EmailActivity extends BaseActivity {

	Handler handler;
	private Boolean readonly;
	private String cloud;
	private String pcloud;
	private String pid;
	private String mode = "list";
	/**
	 * Extra query text from the intent, put into every page URL between the table key and the
	 * search part.
	 */
	String default_query = "";
	private ListView recordList;
	private CommonListAdapter adapter;
	private TableEntity table;
	/**
	 * Last page requested: 0 until the first load, set to 1 by each reload, raised by load-more
	 * and rolled back when a reply has no rows.
	 */
	private Integer pageIndex = 0;
	/**
	 * Row count the server reports for the whole query, compared with entityList's size to decide
	 * whether more pages remain.
	 */
	private Integer total = 0;
	ImageView btnAdd;
	TextView txt_title;
	EditText txt_search;
	private Button btn_search;
	Button pager;
	View moreView;
	ProgressBar progress;
	private List<CommonEntity> entityList = new ArrayList<CommonEntity>();
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		cloud = getIntent().getStringExtra("cloud");
		pid = getIntent().getStringExtra("pid");
		pcloud = getIntent().getStringExtra("pcloud");
		readonly = getIntent().getBooleanExtra("readonly", false);
		if (this.getIntent().hasExtra("mode")) {
			mode = getIntent().getStringExtra("mode");
		}
		if (this.getIntent().hasExtra("query")) {
			default_query = getIntent().getStringExtra("query");
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		app = (MyApplication) getApplicationContext();
		btnAdd = (ImageView) this.findViewById(R.id.btn_add);
		txt_title = (TextView) this.findViewById(R.id.topbar_title);
		recordList = (ListView) findViewById(R.id.page_list);

		// Footer row holding the load-more button; the progress spinner in it starts hidden.
		moreView = getLayoutInflater().inflate(R.layout.page_more, null);
		progress = (ProgressBar) moreView.findViewById(R.id.progress);
		pager = (Button) moreView.findViewById(R.id.pager);
		pager.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);

		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmailActivity.this.finish();
			}
		});

		txt_search = (EditText) this.findViewById(R.id.txt_search);
		txt_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter reloads from page 1 with the trimmed text URL-encoded as key_word;
				// returning false lets the box still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Page("&key_word="
							+ URLEncoder.encode(txt_search.getText().toString()
									.trim()), true);
				}
				return false;
			}
		});

		btn_search = (Button) this.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Page("&key_word="
						+ URLEncoder.encode(txt_search.getText().toString()
								.trim()), true);
			}
		});

		// Load-more keeps the current keyword and asks for the next page, adding its rows to the
		// list.
		pager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Page("&key_word=" + URLEncoder.encode(txt_search.getText().toString().trim()),
						false);
				adapter.notifyDataSetChanged();
			}
		});

		// With a pid extra every request carries it, and the search box, search button and
		// load-more button are hidden.
		if (pid != null) {
			txt_search.setVisibility(View.INVISIBLE);
			btn_search.setVisibility(View.INVISIBLE);
			pager.setVisibility(View.INVISIBLE);
		}
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					final String items[] = { "写邮件", "收件箱", "草稿箱", "已发件", "已删除" };
					new AlertDialog.Builder(EmailActivity.this)
							.setTitle("请选择")
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Item 0 opens an empty editor; items 1 to 4 load the
											// matching mail_record folder table and reload the
											// list from page 1.
											switch (which) {
											case 0:
												Intent intent = new Intent(
														EmailActivity.this,
														EmailEditActivity.class);
												EmailActivity.this
														.startActivity(intent);

												break;
											case 1:
												ChangeTable("mail_record[inbox]");
												break;
											case 2:
												ChangeTable("mail_record[draft]");
												break;
											case 3:
												ChangeTable("mail_record[send]");
												break;
											case 4:
												ChangeTable("mail_record[delete]");
												break;
											}

										}
									}).show();
				} catch (Exception e) {

				}
			}
		});

		// The thread only posts the runnable back to this handler, so the table and the first page
		// are requested once onCreate returns.
		handler = new Handler();
		new Thread() {
			public void run() {
				handler.post(loadFirstPage);
			}
		}.start();
	}

	Runnable loadFirstPage = new Runnable() {
		@Override
		public void run() {
			AppAction.loadTable(EmailActivity.this, cloud, new AppAction.OnTableResponse() {
				public void tableResponse(TableEntity t) {
					// A folder chosen from the menu before this table arrived has bound the list.
					if (adapter != null)
						return;
					table = t;
					if (table != null) {
						txt_title.setText(table.getTableName());
						setAdapter();
						Page("", true);
					}
				}
			});
		}
	};

	/**
	 * Unlike the first load, this always applies the new table, even when the list is already
	 * bound; the adapter is made only once, and a null reply keeps the current folder.
	 */
	private void ChangeTable(String cloud) {
		AppAction.loadTable(EmailActivity.this, cloud, new AppAction.OnTableResponse() {
			public void tableResponse(TableEntity t) {
				if (t == null)
					return;
				table = t;
				txt_title.setText(table.getTableName());
				if (adapter == null)
					setAdapter();
				Page("", true);
			}
		});
	}

	/**
	 * The footer is added before the adapter is set, which older ListView versions require. A tap
	 * opens the editor for that record with the table key and its id, and the return reloads the
	 * list.
	 */
	private void setAdapter() {
		adapter = new CommonListAdapter(this, table, entityList);
		recordList.addFooterView(moreView);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EmailActivity.this,
						EmailEditActivity.class);
				intent.putExtra("cloud", table.getKeyName());
				intent.putExtra("id", String.valueOf(entityList.get(position).getId()));
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Example: with table key K, no default query, a search for "abc" and reload false after page
	 * 1, the request is "api.do?op=Page&_right=auto&cloud=K&&&key_word=abc&page=2"; empty parts
	 * only leave extra "&" separators.
	 */
	public void Page(String query, final Boolean reload) {
		if (table == null)
			return;
		if (reload) {
			pageIndex = 1;
		} else
			pageIndex = pageIndex + 1;
		String url = "op=Page&_right=auto&cloud=" + table.getKeyName() + "&"
				+ default_query + "&" + query + "&page=" + pageIndex;
		if (pid != null)
			url += "&pid=" + pid;
		HttpRequest.Send(this, CloudUtil.BasePath(this) + "api.do?" + url, null, new HttpRequest.OnHttpResponse() {
			public void httpResponse(CloudJsonObject page) {
				// A reply without rows undoes the page step, so the next load-more asks for the
				// same page again.
				if (!page.has("rows")) {
					pageIndex = pageIndex - 1;
				} else {
					// A reload empties the list only when its page arrives, so two reloads in a row
					// do not list the rows twice.
					if (reload)
						entityList.clear();
					total = page.getInt("total");
					CloudUtil.BindPage(table, page.getJSONArray("rows"), entityList);
					adapter.notifyDataSetChanged();
					// Once the list holds as many rows as total, say 45 of 45, the footer is
					// removed; a later reply that leaves fewer rows than total puts it back.
					if (total == entityList.size())
						recordList.removeFooterView(moreView);
					else if (recordList.getFooterViewsCount() == 0)
						recordList.addFooterView(moreView);
				}
			}
		});
	}

	/**
	 * Any return from the editor, whatever its result code, reloads page 1 without the search
	 * keyword.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Page("", true);
	}

	/**
	 * Inserts or replaces one record by id: a record with a matching id is swapped in at the same
	 * position, otherwise the new one goes at the end. The adapter is not notified here.
	 */
	public void AddSubItems(CommonEntity entity) {
		for (int i = 0; i < entityList.size(); i++) {
			if (entityList.get(i).getId().equals(entity.getId())) {
				entityList.remove(i);
				entityList.add(i, entity);
				return;
			}
		}
		entityList.add(entity);
	}

	/**
	 * Left empty, so this screen does nothing when notified.
	 */
	@Override
	public void appNotify() {
	}

}
