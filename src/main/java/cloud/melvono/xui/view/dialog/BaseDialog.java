/*
 * Builds a full-width popup search panel for one table. The panel has a keyword bar and one
 * tap-to-pick row for each searchable entity, select/radio and date field. Every pick is written
 * straight into the caller's queryParams map, which the dialog holds by reference, so the caller
 * sees picked values even before confirming. Confirming adds the keyword under "key_word", passes
 * that same map to the SearchConfirmListener and dismisses. Clearing empties the map and rebuilds
 * the rows.
 */
package cloud.melvono.xui.view.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.input.BaseInput;
import cloud.melvono.xui.widget.input.TextInput;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.DateSelectorPicker;
import cloud.melvono.xui.widget.picker.EntityPicker;
import cloud.melvono.xui.widget.picker.SelectPicker;
import cloud.melvono.xui.widget.toolbar.SearchBar;
import cloud.melvono.xui.widget.toolbar.TopBar;

import java.util.List;
import java.util.Map;

public class BaseDialog extends PopupWindow {
    private BasePage context;
    private TableEntity table;
    private LinearLayout searchContent;
    private View view;
    private SearchBar searchBar;
    /**
     * This map belongs to the caller and is filled, overwritten and cleared in place; the dialog
     * never copies it.
     */
    private Map<String, String> queryParams;
    private TopBar topBar;
    private Button viewSearchConfirm;
    private Button viewClear;
    /**
     * Stays null until setSearchConfirmListener is called; while it is null the search button does
     * nothing.
     */
    SearchConfirmListener searchConfirmListener = null;

    /**
     * The whole view tree is built here, and initView reads the table's name and field list at
     * once, so table must be non-null.
     */
    public BaseDialog(BasePage context, TableEntity table, Map<String, String> queryParams) {
        super(context);
        this.context = context;
        this.table = table;
        this.queryParams = queryParams;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_searchbox, null);
        this.searchContent = (LinearLayout) view.findViewById(R.id.dialog_search_content);
        viewSearchConfirm = (Button) view.findViewById(R.id.btn_search);
        viewSearchConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {       //搜索按钮事件
                // Without a listener the tap is ignored and the popup stays open.
                if(searchConfirmListener != null) {
                    // The keyword goes under key_word, replacing any earlier keyword in the map.
                    queryParams.put("key_word", searchBar.getValue());
                    searchConfirmListener.onSearchConfirm(queryParams);
                    dismiss();
                }
            }
        });
        viewClear = (Button) view.findViewById(R.id.btn_clear);
        viewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**清除全部查询字段*/
                searchBar.clearView();
                // This clears the caller's own map, so removed filters are gone for the caller
                // too. The rows are then rebuilt from scratch, because each input keeps its own
                // displayed value.
                queryParams.clear();
                searchContent.removeAllViews();
                ShowSearchField();
            }
        });

        topBar = (TopBar) view.findViewById(R.id.top_bar);
        topBar.getLeftButton().setOnClickListener(backListener);
        topBar.setTitle(table.getTableName());
        searchBar = (SearchBar) view.findViewById(R.id.dialog_search_bar);
        // The bar is hidden by default. The loop below reveals it only when at least one
        // non-hidden, searchable text or textarea field exists, because ShowSearchField gives
        // those types no row.
        searchBar.setVisibility(View.GONE);
        searchBar.hideScan();
        searchBar.getLayout().setBackgroundResource(R.color.picker_button_color);
        searchBar.getEditTxt().setBackgroundResource(R.drawable.list_search);
        searchBar.setSearchListener(new SearchBar.doSearchListener() {
            @Override
            public void doSearch(String keyWord) {
                // Only queryParams is null-checked here; the typed keyword is then stored, sent to
                // the listener and the popup dismissed, as with the button.
                if(queryParams!=null){
                    queryParams.put("key_word",keyWord);
                    searchConfirmListener.onSearchConfirm(queryParams);
                    dismiss();
                }
            }
        });

        List<FieldEntity> list = this.table.getFieldList();
        for (FieldEntity fieldEntity : list) {
            if ((TextUtils.equals("text", fieldEntity.getDataType()) || TextUtils.equals("textarea", fieldEntity.getDataType()))
                    && !fieldEntity.getHidden() && fieldEntity.getSearchEnable() == true) {
                searchBar.setVisibility(View.VISIBLE);
                break;
            }
        }

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); //status高度
        // The visible frame's top is taken as the status bar height. For example, a display 1920
        // px high with frame.top 72 gives a popup 1848 px tall.
        int statusBarHeight = frame.top;
        int height = context.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        setHeight(height);
        // The popup is focusable so the keyword EditText can receive typed input while it is
        // shown.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.anim_picker_horizontal);

        // Rows are added after sizing; the clear button calls the same method to rebuild them.
        ShowSearchField();

    }

    /**
     * Adds one row for each searchable field whose type has a picker; only getSearchEnable gates a
     * field here, and hidden is not consulted. Each picker callback writes the chosen value into
     * the row and into queryParams under the field's key name, so picking again replaces the
     * earlier value.
     */
    private void ShowSearchField() {
        //显示表单字段
        List<FieldEntity> fieldList = table.getFieldList();
        for (final FieldEntity field : fieldList) {
            if (field.getSearchEnable()) {
                //判断控件类型
                final BaseInput input;
                if (field.getDataType().equals("entity")) {
                    // Entity fields that point at department or dirs get no row.
                    if (field.getForeignerCloud().equals("department") || field.getForeignerCloud().equals("dirs")) {
                        continue;
                    }
                    input = new TextInput(context);
                    //将外键明显分开
                    input.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EntityPicker picker = new EntityPicker(context, field.getForeignerCloud(), field.getAddParam());
                            picker.setAddbtnVisibility(false);
                            picker.setOnPicker(new BasePicker.OnPicker() {
                                @Override
                                public void picker(String loadStr, String objectId) {
                                    input.setValue(loadStr, objectId);
                                    queryParams.put(field.getKeyName(), objectId);
                                }
                            });
                            picker.show();
                        }
                    });
                } else if(field.getDataType().equals("select") || field.getDataType().equals("radio")) {
                    input = new TextInput(context);
                    //将下拉选项分开
                    input.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelectPicker picker = new SelectPicker(context,field.getFieldName());
                            // Options come from the field's own item list, turned into list items
                            // by BaseListItem.LoadOptions.
                            picker.setItemList(BaseListItem.LoadOptions(field.getItems()));
                            picker.setOnPicker(new BasePicker.OnPicker() {
                                @Override
                                public void picker(String loadStr, String data) {
                                    input.setValue(loadStr, data);
                                    queryParams.put(field.getKeyName(), data);
                                }
                            });
                            picker.show();
                        }
                    });
                } else if(field.getDataType().equals("date") || field.getDataType().equals("datetime")) {
                    input = new TextInput(context);
                    //将日期选项分开
                    input.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DateSelectorPicker picker = new DateSelectorPicker(context,null);
                            picker.setOnPicker(new BasePicker.OnPicker() {
                                @Override
                                public void picker(String loadStr, String objectId) {
                                    input.setValue(loadStr, objectId);
                                    queryParams.put(field.getKeyName(), objectId);
                                }
                            });
                            picker.show();
                        }
                    });
                } else {
                    // Any other data type, text and textarea included, gets no row; those are
                    // covered by the keyword bar.
                    continue;
                }
                input.setPadding(20,0,0,0);
                input.getLineAboveField().setVisibility(View.GONE);
                input.input.setPadding(0,0,100,0);
                input.initData(table, field);
                searchContent.addView(input.getView());
            }
        }
    }

    /**
     * The search button only acts once this has been set.
     */
    public void setSearchConfirmListener(SearchConfirmListener searchConfirmListener) {
        this.searchConfirmListener = searchConfirmListener;
    }

    // 搜索按钮返回
    public static interface SearchConfirmListener {
        // 返回搜索的关键字
        public void onSearchConfirm(Map<String, String> params);
    }

    // 返回
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing through the back button calls no listener and leaves queryParams as the
            // pickers left it.
            dismiss();
        }
    };
}
