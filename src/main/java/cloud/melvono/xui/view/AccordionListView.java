/*
 * Shows the rows of one subtable that belongs to a parent form, as a collapsible list section.
 * loadData stores the parent form and the subtable, then loads the subtable's table definition
 * asynchronously. Only when that arrives does initForm set the title, build the add buttons and
 * call reload. reload fetches the child rows filtered by the parent id, refills the itemList the
 * adapter is bound to, and has notifyListView size the list to hold every row. Add actions first
 * submit the parent when it has no id yet, then open either the detail form or the grouped quick
 * add.
 */
package cloud.melvono.xui.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.EventEntity;
import cloud.melvono.entity.SubtableEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.util.ScreenUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.AURL;
import cloud.melvono.xui.entity.BaseRunnable;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.util.DensityUtil;
import cloud.melvono.xui.widget.MyListView;
import cloud.melvono.xui.widget.button.IconButton;
import cloud.melvono.xui.widget.list.BaseListAdapter;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.ThreeLineAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccordionListView extends AccordionView {

	public MyListView rowsView;
	private TableEntity table;
	private BaseFormView parentForm;
	private SubtableEntity subtable;
	private boolean readonly;
	/**
	 * Bound to the adapter in the constructor, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	public List<BaseListItem> itemList = new ArrayList<BaseListItem>();
	/**
	 * Picks the toolbar and the count display: one tab button and a count in the title when true,
	 * icon buttons and a badge when false. initToolbar reads it once the table loads, so setType
	 * has to come before that.
	 */
	private boolean isTab = false;
	private FormPage page;
	private BaseListAdapter adapter;

	public AccordionListView(FormPage page) {
		super(page, null);
		this.page = page;
		rowsView = new MyListView(page);
		rowsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.addView(rowsView);
		adapter = new ThreeLineAdapter(page);
		adapter.bind(itemList);
		rowsView.setAdapter(adapter);
		rowsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The click position indexes itemList directly, which holds because the adapter
				// shows this same list.
				BaseListItem item = itemList.get(position);
				showForm("Show", item.getId());
			}
		});
	}

	public void loadData(SubtableEntity subtable, BaseFormView parentForm, boolean readonly) {
		this.parentForm = parentForm;
		this.readonly = readonly;
		this.subtable = subtable;
		// keyName is the inherited field that getKeyName returns.
		this.keyName = subtable.getKeyName();
		// The callback can run after loadData returns; table stays null until then, so a reload
		// before it does nothing.
		AppAction.loadTable(page, subtable.getKeyName(), new AppAction.OnTableResponse() {
			@Override
			public void tableResponse(TableEntity table) {
				AccordionListView.this.table = table;
				initForm();
			}
		});
	}

	private void initForm() {
		this.setTitle(subtable.getTableName());
		this.initToolbar();
		reload();
	}

	public void setType(boolean isTab) {
		this.isTab = isTab;
	}

	private void initToolbar() {
		// Readonly sections get no add buttons at all.
		if (!this.readonly) {
			if (isTab) {
				tabToolbar();
			} else {
				normalToolbar();
			}
		}
	}

	public void tabToolbar() {
		subTableBtn.setVisibility(View.VISIBLE);
		subTableBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A parent without an id has not been saved, so a child would have no pid. The
				// parent is submitted first and the form opens from the submit callback.
				if (parentForm.id == null) {
					AccordionListView.this.submitParent(true);
				} else {
					AccordionListView.this.showForm("Add", null);
				}
			}
		});
	}

	public void normalToolbar() {
		// The quick add button is offered only when the subtable defines a group field.
		if (subtable.getGroupField()!= null) {
			IconButton btnFast = new IconButton(page);
			btnFast.setBackgroundResource(R.drawable.btn_add_fast);
			btnFast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parentForm.id == null) {
						AccordionListView.this.submitParent(false);
					} else {
						AccordionListView.this.showFast();
					}
				}
			});
			this.addButton(btnFast);
		}
		IconButton btnAdd = new IconButton(page);
		btnAdd.setBackgroundResource(R.drawable.icon_add);
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentForm.id == null) {
					AccordionListView.this.submitParent(true);
				} else {
					AccordionListView.this.showForm("Add", null);
				}
			}
		});
		this.addButton(btnAdd);
	}

	public void submitParent(final boolean showForm) {
		EventEntity event = new EventEntity();
		parentForm.submit(event, new BaseRunnable() {
			@Override
			public void run() {
				// The submit result arrives in the runnable's tag. An id entry of 200 counts as
				// success; any other value, or a missing one (default 0), sends the remark to the
				// page handler as message -1.
				CloudJsonObject result = (CloudJsonObject)tag;
				if(result.getInteger("id", 0) == 200) {
					if (showForm) {
						AccordionListView.this.showForm("Add", null);
					} else {
						AccordionListView.this.showFast();
					}
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result.getString("remark");
					page.handler.sendMessage(msg);
				}
			}
		});
	}

	public void showForm(String op, String id) {
		Intent intent = new Intent(page, AppFormPage.class);
		intent.putExtra("cloud", table.getKeyName());
		intent.putExtra("op", op);
		// An id is passed only for an existing row, such as "Show" from a row click; "Add" passes
		// null.
		if (id != null) { intent.putExtra("id", id); }
		// On "Add" straight after submitParent this reads parentForm.id, which the click handlers expect
		// the parent submit to have set.
		intent.putExtra("pid", parentForm.id);
		intent.putExtra("pname", parentForm.getParams().get("key_name"));
		intent.putExtra("pcloud", parentForm.table.getKeyName());
		page.startActivityForResult(intent, 0);
	}

	/**
	 * Opens the grouped quick add (the app's PageGroupActivity) for the subtable, with the parent
	 * id and the subtable's group fields.
	 */
	public void showFast() {
		AURL url = new AURL(page, subtable.getTableName(), "app://.PageGroupActivity");
		url.putParam("cloud", subtable.getKeyName());
		url.putParam("pid", parentForm.id);
		url.putParam("pcloud", parentForm.table.getKeyName());
		url.putParam("group_field", subtable.getGroupField());
		url.putParam("group_name", subtable.getGroupName());
		url.putParam("group_value", subtable.getGroupValue());
		// Result id 1000 is distinct from the request code 0 that showForm uses.
		url.setResultId(1000);
		url.click(page);
	}

	public void reload() {
		// Does nothing until both the table definition and the parent form are known, nor while
		// the parent has no id.
		if(table != null && parentForm != null) {
			final String cloud = table.getKeyName();
			String pcloud = parentForm.table.getKeyName();
			String pid = parentForm.id;
			if (!TextUtils.isEmpty(pid)) {
				Map<String, String> params = new HashMap<String, String>();
				// Two record tables use their own filter names: op_record filters by table_name
				// and record_id, attachment_record by entity_id and table_name. Every other
				// subtable gets pid and pcloud.
				if (cloud.equals("op_record")) {
					params.put("table_name", pcloud);
					params.put("record_id", pid);
				} else if (cloud.equals("attachment_record")) {
					params.put("entity_id", pid);
					params.put("table_name", pcloud);
				} else {
					params.put("pid", pid);
					params.put("pcloud", pcloud);
				}
				AppAction.List(page, cloud, params, new HttpRequest.OnHttpResponse() {
					@Override
					public void httpResponse(CloudJsonObject result) {
						// The list is cleared only inside the response, so the old rows stay
						// visible until the new ones arrive.
						itemList.clear();
						BaseListItem.LoadPage(table, result.getJSONArray("rows"), itemList);
						notifyListView();
					}
				});
			}
		}
	}

	private void notifyListView() {
		adapter.notifyDataSetChanged();
		// The height is set by hand. One row view is measured unconstrained and its height is
		// multiplied by the row count, plus DensityUtil.px2dip of 20. For example, 3 rows of 120
		// px give 360 plus that margin. Every row is assumed to be as tall as the first.
		View item = adapter.getView(0, null, rowsView);
		item.measure(0,0);
		rowsView.getLayoutParams().height = (item.getMeasuredHeight() * itemList.size()) + (DensityUtil.px2dip(page, 20.0F));
		rowsView.getLayoutParams().width = ScreenUtil.getInstance(page).getScreenWidth();
		if (isTab) {
			this.setTitle(subtable.getTableName() + ": " + itemList.size());
			// In tab mode the count goes into the title and the parent form is called back after
			// each load.
			parentForm.autoLoadHandleCallback();
		} else {
			this.setBadge(Integer.valueOf(itemList.size()));
		}
	}

	/**
	 * Integer overload; a null count leaves the badge as it is.
	 */
	public void setBadge(Integer cnt) {
		if (cnt != null) {
			super.setBadge(cnt.toString());
		}
	}

}
