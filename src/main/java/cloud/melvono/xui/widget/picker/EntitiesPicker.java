/*
 * Multi-select list picker over a table that AppAction.loadTable fetches. The constructor builds a
 * hidden summary text and divider, a three-line checkbox list and a search bar, creates the
 * listeners, then requests the table and binds it when it arrives. Tapping a row toggles its
 * checked flag and its membership in the picker's selection set, and the summary is rebuilt after
 * every change. The second button checks all loaded rows. OK joins the checked titles and ids and
 * submits them, while a search reruns the query and re-checks rows already selected.
 */
package cloud.melvono.xui.widget.picker;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.widget.list.BaseListAdapter;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.ThreeLineAdapter;
import cloud.melvono.xui.widget.toolbar.SearchBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitiesPicker extends BasePicker {


    public ListView listView;

    private TextView input;

    private View viewline;

    private BaseListAdapter adapter;

    /**
     * Query sent by searches; only key_word is written, and each search overwrites it.
     */
    private Map<String, String> queryParams = new HashMap<String, String>();

    private AdapterView.OnItemClickListener listener;

    public EntitiesPicker(BasePage page, String cloud) {
        super(page, 0.7);

        addView();

        // Runs before loadTable, so the row listener already exists when the table callback hands
        // it to bindData.
        addListener();

        AppAction.loadTable(page, cloud, new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity table) {
                // A null table leaves the list unbound and the title unchanged.
                if (table != null) {
                    setTitle("选择<" + table.getTableName() + ">");
                    listView.bindData(table, "", listener);
                }
            }
        });
    }


    private void addView() {

        adapter = new ThreeLineAdapter(page, true);

        adapter.setCheckbox(true);

        input = new TextView(page);
        input.setTextAppearance(page, R.style.sty_text_show);
        input.setBackgroundResource(R.drawable.edit_text);
        input.setHeight(120);
        input.setTextSize(17);
        input.setGravity(Gravity.CENTER_VERTICAL);
        input.setVisibility(View.GONE);
        input.setMovementMethod(ScrollingMovementMethod.getInstance());
        pickerBody.addView(input);


        viewline = new View(page);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        viewline.setLayoutParams(lp);
        viewline.setBackgroundColor(getResources().getColor(R.color.viewline_color));
        viewline.setVisibility(View.GONE);
        pickerBody.addView(viewline);

        listView = new ListView(page, adapter);
        // Hands the adapter whatever getSelects returns, the same source that the OK and summary
        // code read.
        adapter.bindOldList(getSelects());
        listView.hideSearchLayout();
        listView.hidelineabovelist();
        pickerBody.addView(listView);

        // searchListener is a field initializer, so it is already assigned when the constructor
        // body reaches this call.
        showSearchBar(searchListener);
    }

    private void addListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String selected = "";
                String ids = "";

                // Walks the selection set but keeps only checked entries. For checked items A and
                // B with ids 1 and 2, selected becomes ", A, B" and ids becomes ",1,2". Dropping
                // the first character gives " A, B" and "1,2".
                for (BaseListItem item : getSelects()) {
                    if (item.isChecked()) {
                        selected += ", " + item.getTitle();
                        ids += "," + item.getId().toString();
                    }
                }

                // With nothing checked no value is set, but summit is still called below.
                if (!TextUtils.isEmpty(selected) && !TextUtils.isEmpty(ids)) {
                    selected = selected.substring(1, selected.length());
                    ids = ids.substring(1, ids.length());
                    setValue(selected, ids);
                }
                summit();

            }
        });

        // Quit button becomes select-all. It checks only the rows currently in listView.itemList
        // and adds each one to the selection set.
        btnQuit.setText("全选");
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < listView.itemList.size(); i++) {
                    BaseListItem item = listView.itemList.get(i);
                    item.setChecked(true);
                    addSelectItem(item);
                }
                adapter.notifyDataSetChanged();
                showSelects();
            }
        });

        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Toggles both the row flag and its membership in the selection set, so OK,
                // select-all and search see the same state.
                BaseListItem item = listView.itemList.get(position);
                boolean checked = item.isChecked();
                if (checked) {
                    item.setChecked(false);
                    rmvSelectItem(item);
                } else {
                    item.setChecked(true);
                    addSelectItem(item);
                }
                adapter.notifyDataSetChanged();
                showSelects();
            }
        };
    }


    /**
     * Rebuilds the summary from the whole selection set. With entries it shows the text, the
     * divider and the line above the list, and with an empty set the later block hides all three
     * again. Titles join as in OK, so A and B display as " A, B".
     */
    private void showSelects() {
        String titles = "";
        for (BaseListItem val : getSelects()) {
            titles += ", " + val.getTitle();
        }
        if(!TextUtils.isEmpty(titles)){
            titles = titles.substring(1, titles.length());
            listView.showlineabovelist();
        }
        input.setVisibility(View.VISIBLE);
        input.setText(titles);
        viewline.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(titles)) {
            input.setVisibility(View.GONE);
            viewline.setVisibility(View.GONE);
            listView.hidelineabovelist();
        }
    }

    SearchBar.doSearchListener searchListener = new SearchBar.doSearchListener() {
        @Override
        public void doSearch(String keyword) {
            queryParams.put("key_word", keyword);
            // Registered before query, so that rows in the new results that are already in the
            // selection set come back checked.
            listView.setOnDataChanged(new ListView.OnDataChanged() {
                @Override
                public void onChanged(List<BaseListItem> itemList) {
                    for (BaseListItem item : itemList) { // 根据以前的选择，设置当前选项的复选框状态
                        if(hasSelectItem(item)){
                            item.setChecked(true);
                        }
                    }
                }
            });
            listView.query(queryParams);
        }
    };


}
