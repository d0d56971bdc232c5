/*
 * Single-select picker over a table that AppAction.loadTable fetches; tapping a row stores its
 * title and id and submits at once. When the table arrives it is bound with the default query. The
 * OK button becomes an add button if the table allows adding and is hidden otherwise, and the
 * second button starts a scan whose result becomes the search keyword. The add flow opens a form
 * page in select mode and submits the text and value it returns.
 */
package cloud.melvono.xui.widget.picker;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.page.ScanPage;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.view.dialog.SearchBoxDialog;
import cloud.melvono.xui.widget.list.BaseListAdapter;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.TwoLineAdapter;
import cloud.melvono.xui.widget.toolbar.SearchBar;

import java.util.HashMap;
import java.util.Map;

public class EntityPicker extends BasePicker {

    private ListView listView;
    private SearchBoxDialog searchbox;
    private String cloud;
    private String defQuery;
    private TableEntity table;

    /**
     * Shared by typed searches and scans, so the latest keyword from either one replaces the
     * other.
     */
    private Map<String, String> queryParams = new HashMap<String, String>();

    /**
     * Field initializer, so it is set before the constructor binds the list with it.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            BaseListItem item = listView.itemList.get(position);
            setValue(item.getTitle(), item.getId().toString());
            summit();
        }
    };

    public EntityPicker(BasePage page, String cloud, String defQuery) {
        super(page, 0.6);

        this.cloud = cloud;
        this.defQuery = defQuery;

        addView();

        AppAction.loadTable(page, cloud, new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity table1) {
                // Kept in the field even when null; the buttons are only configured for a non-null
                // table.
                table = table1;
                if (table != null) {
                    setTitle("选择<" + table.getTableName() + ">");
                    listView.bindData(table, defQuery, listener);
                    showAdd(table);
                }
            }
        });
    }


    private void addView() {
        BaseListAdapter adapter = new TwoLineAdapter(page, false);
        listView = new ListView(page, adapter);
        listView.hideSearchLayout();
        listView.hidelineabovelist();
        pickerBody.addView(listView);

        showSearchBar(searchListener);
    }

    private void showAdd(TableEntity table) {
        if (table.CanAdd()) {
            btnOK.setText("新增");
            addListener();
        } else {
            btnOK.setVisibility(View.GONE);
        }
        // The scan button is set up whether or not adding is allowed.
        showScan();
    }

    private void showScan() {
        btnQuit.setText("扫码");
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(page, ScanPage.class);
                intent.putExtra("action", "scan");
                // Request code 11 is what the result callback checks to recognise a scan.
                page.startActivityForResult(intent, 11);
                page.setOnActivityResult(new BasePage.OnActivityResult() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                        if (requestCode == 11 && data != null) {
                            // The scanned text is both shown in the search field and sent as
                            // key_word, replacing any earlier keyword.
                            searchBar.getEditTxt().setText(data.getStringExtra("result"));
                            queryParams.put("key_word", data.getStringExtra("result"));
                            listView.query(queryParams);
                        }

                    }
                });
            }
        });
    }

    /**
     * 设置新增按钮是否可见
     *
     * @param visiable
     */
    public void setAddbtnVisibility(boolean visiable) {
        if (visiable) {
            btnOK.setVisibility(View.VISIBLE);
        } else {
            btnOK.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(page, AppFormPage.class);
                intent.putExtra("cloud", cloud);
                intent.putExtra("op", "Add");
                intent.putExtra("mode", "Select");

                // Request code 2; the callback below acts on any non-null data without checking
                // requestCode.
                page.startActivityForResult(intent, 2);
                page.setOnActivityResult(new BasePage.OnActivityResult() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (data != null) {
                            String text = data.getStringExtra("text");
                            String value = data.getStringExtra("value");
                            // The cast requires the hosting page to be a FormPage. Short-circuit
                            // evaluation means it is only reached once both text and value are
                            // non-empty, and submitting also needs a non-null active field view.
                            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(value) && ((FormPage) page).activeFieldView != null) {
                                setValue(text, value);
                                summit();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Replaces the default query given to bindData with a key_word search; defQuery is not added
     * to these parameters.
     */
    SearchBar.doSearchListener searchListener = new SearchBar.doSearchListener() {
        @Override
        public void doSearch(String keyword) {
            queryParams.put("key_word", keyword);
            listView.query(queryParams);
        }
    };

}
