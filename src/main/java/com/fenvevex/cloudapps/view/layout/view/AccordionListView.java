/*
 * Shows the rows of one subtable of a parent form as a collapsible list section with add buttons,
 * sized to fit every row. loadData fetches the subtable's table definition asynchronously. Its
 * callback sets the title, builds the toolbar and calls reload, which lists rows filtered by the
 * parent record and then resizes the list. Adding a row needs a saved parent, so an unsaved parent
 * is submitted first and the add form or grouped fast-add page opens only on success. Tab mode
 * uses the inherited subTableBtn and shows the row count in the title instead of a badge.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.entity.BaseRunnable;
import com.fenvevex.cloudapps.entity.EventEntity;
import com.fenvevex.cloudapps.entity.SubtableEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.page.apps.PageGroupActivity;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.DensityUtil;
import com.fenvevex.cloudapps.util.ScreenUtil;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.widget.button.IconButton;
import com.fenvevex.cloudapps.view.widget.list.BaseListAdapter;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.ThreeLineAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccordionListView extends AccordionView {

    /**
     * Bound to the adapter, so reload refills this same list in place and notifyDataSetChanged
     * makes the change visible.
     */
    public List<BaseListItem> itemList = new ArrayList<BaseListItem>();
    public android.widget.ListView rowsView;
    private BaseListAdapter adapter;
    /**
     * Stays null until the loadTable response arrives; reload does nothing before then.
     */
    private TableEntity table;
    private FormPage page;
    private BaseFormView parentForm;
    private boolean readonly;
    private SubtableEntity subtable;
    private boolean isTab = false;

    public AccordionListView(FormPage context) {
        super(context, null);
        page = context;

        // Goes through the overridden AccordionView.addView, so the list lands inside the
        // collapsible area and counts toward getLength.
        rowsView = new android.widget.ListView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowsView.setLayoutParams(lp);
        addView(rowsView);

        adapter = new ThreeLineAdapter(context);
        adapter.bind(itemList);
        rowsView.setAdapter(adapter);

        rowsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BaseListItem item = itemList.get(position);
                showForm("Show", item.getId());
            }
        });
    }

    public void loadData(SubtableEntity subtable, BaseFormView form, boolean readonly) {
        parentForm = form;
        this.readonly = readonly;
        this.subtable = subtable;
        keyName = subtable.getKeyName();

        // Asynchronous: the toolbar setup and row load in initForm run only after the table
        // definition is returned.
        AppAction.loadTable(page, subtable.getKeyName(),
                new AppAction.OnTableResponse() {
                    @Override
                    public void tableResponse(TableEntity tb) {
                        table = tb;
                        initForm();
                    }
                });
    }

    private void initForm() {
        setTitle(subtable.getTableName());
        initToolbar();
        reload();
    }

    /**
     * Read by initToolbar and notifyListView, so it must be set before the loadTable response for
     * the toolbar choice to take effect.
     */
    public void setType(boolean isTab) {
        this.isTab = isTab;
    }

    private void initToolbar() {
        // Read-only subtables get no add buttons at all, though rows can still be opened for
        // viewing.
        if (!readonly) {
            if(isTab){
                tabToolbar();
            }
            else{
                normalToolbar();
            }
        }
    }

    public void tabToolbar(){
        subTableBtn.setVisibility(View.VISIBLE);

        subTableBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id means the parent record is not saved yet, so it is submitted first and
                // the add form opens from the submit callback.
                if (parentForm.id == null) {
                    submitParent(true);
                } else {
                    showForm("Add", null);
                }
            }
        });
    }

    public void normalToolbar(){
        // The fast-add button appears only when the subtable defines a group field, which showFast
        // passes on with its name and value.
        if (subtable.getGroupField() != null) {
            IconButton btnFast = new IconButton(page);
            btnFast.setBackgroundResource(R.drawable.btn_add_fast);

            btnFast.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentForm.id == null) {
                        submitParent(false);
                    } else {
                        showFast();
                    }
                }
            });

            addButton(btnFast);
        }

        IconButton btnAdd = new IconButton(page);
        btnAdd.setBackgroundResource(R.drawable.icon_add);

        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentForm.id == null) {
                    submitParent(true);
                } else {
                    showForm("Add", null);
                }
            }
        });

        addButton(btnAdd);
    }

    // Saves the parent record first, then opens the add form or the fast-add page
    public void submitParent(final boolean showForm) {
        EventEntity event = new EventEntity();
        parentForm.submit(event, new BaseRunnable() {
            @Override
            public void run() {
                // The submit result arrives in the runnable's tag. An id of 200 counts as success;
                // a missing id defaults to 0 and counts as failure.
                CloudJsonObject result = (CloudJsonObject) tag;
                if (result.getInteger("id", 0) == 200) {
                    if (showForm) {
                        showForm("Add", null);
                    } else {
                        showFast();
                    }
                } else {
                    // On failure the result's remark goes to the page handler with what set to -1,
                    // and no child page is opened.
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = result.getString("remark");
                    ((FormPage) page).handler.sendMessage(msg);
                }
            }
        });
    }

    public void showForm(String op, String id) {
        Intent intent = new Intent(page, AppFormPage.class);
        intent.putExtra("cloud", table.getKeyName());
        intent.putExtra("op", op);
        if (id != null) {
            intent.putExtra("id", id);
        }

        // The child form receives the parent's id, its key_name parameter and its table key
        // alongside the subtable key; request code 0 here, 1000 in showFast.
        intent.putExtra("pid", parentForm.id);
        intent.putExtra("pname", (String) parentForm.getParams().get("key_name"));
        intent.putExtra("pcloud", parentForm.table.getKeyName());
        page.startActivityForResult(intent, 0);
    }

    public void showFast() {
        Intent intent = new Intent(page, PageGroupActivity.class);
        intent.putExtra("cloud", subtable.getKeyName());

        intent.putExtra("pid", parentForm.id);
        intent.putExtra("pname", (String) parentForm.getParams().get("key_name"));
        intent.putExtra("pcloud", parentForm.table.getKeyName());

        intent.putExtra("group_field", subtable.getGroupField());
        intent.putExtra("group_name", subtable.getGroupName());
        intent.putExtra("group_value", subtable.getGroupValue());

        page.startActivityForResult(intent, 1000);
    }

    public void reload() {
        // Does nothing unless the table and parent form are known and the parent has a non-empty
        // id, so an unsaved parent leaves the list as it was.
        if (table != null && parentForm != null) {
            String cloud = table.getKeyName();
            String pcloud = parentForm.table.getKeyName();
            String pid = parentForm.id;
            if(!TextUtils.isEmpty(pid)) {
                Map<String, String> params = new HashMap<String, String>();
                // Filter keys depend on the child table: op_record matches on table_name and
                // record_id, attachment_record on entity_id and table_name, and every other table
                // on pid and pcloud.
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
                AppAction.List(page, cloud, params,
                        new HttpRequest.OnHttpResponse() {
                            @Override
                            public void httpResponse(CloudJsonObject data) {
                                // Cleared first so a reload replaces the rows instead of appending
                                // to them.
                                itemList.clear();
                                BaseListItem.LoadPage(table,
                                        data.getJSONArray("rows"), itemList);
                                notifyListView();
                            }
                        });
            }
        }
    }


    // Resizes the list to show all rows, measured from the first row's height
    private void notifyListView() {
        adapter.notifyDataSetChanged();
        View view = adapter.getView(0, null, rowsView);
        view.measure(0, 0);
        // A throwaway view for the first row is measured unconstrained. Height is that row's
        // height times the row count plus DensityUtil.px2dip(page, 20), so 3 rows of 120 pixels
        // give 360 plus that value. Width is set to the full screen width.
        rowsView.getLayoutParams().height = view.getMeasuredHeight()
                * itemList.size() + DensityUtil.px2dip(page, 20);
        rowsView.getLayoutParams().width = ScreenUtil.getInstance(page)
                .getScreenWidth();

        // In tab mode the count goes into the title, for example "Tasks: 3", and
        // parentForm.autoLoadHandleCallback is called after each load.
        if(isTab){
            setTitle(subtable.getTableName() + ": " + itemList.size());
            parentForm.autoLoadHandleCallback();
        }
        else{
            setBadge(itemList.size());
        }
    }

    /**
     * This overload takes the int count from notifyListView, which boxes to Integer. A null value
     * leaves the badge unchanged.
     */
    public void setBadge(Integer value) {
        if(value != null) {
            super.setBadge(value.toString());
        }
    }
}
