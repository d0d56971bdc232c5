/*
 * Builds a popup search panel for one table, four fifths of the screen wide. It has a keyword bar,
 * a QR scan button in the top bar and one tap-to-pick row for each searchable entity, select/radio
 * and date field. Picks are written directly into the caller's queryParams map. Confirming adds
 * the keyword under "key_word", passes that same map to SearchConfirmListener and dismisses, while
 * clearing empties the map and rebuilds the rows. A scan result only fills the keyword text.
 * Dismissing resets the host window's alpha to 1 through setLight.
 */
package cloud.melvono.xui.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.ScanPage;
import cloud.melvono.xui.widget.button.TopButton;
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

public class SearchBoxDialog extends PopupWindow {
    private BasePage context;
    private TableEntity table;
    private LinearLayout searchContent;
    private View view;
    /**
     * This field is public, and the scan callback also writes the scanned text into its EditText.
     */
    public SearchBar searchBar;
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
     * nothing, not even dismiss.
     */
    SearchConfirmListener searchConfirmListener = null;

    /**
     * initView runs at once and reads the table's name and field list, so table must be non-null
     * when the dialog is built.
     */
    public SearchBoxDialog(BasePage context, TableEntity table, Map<String, String> queryParams) {
        super(context);
        this.context = context;
        this.table = table;
        this.queryParams = queryParams; //搜索关键字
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
                if (searchConfirmListener != null) {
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
                // This clears the caller's own map, so removed filters are gone for the caller as
                // well. The rows are then rebuilt empty, because each input keeps its own
                // displayed value.
                queryParams.clear();
                searchContent.removeAllViews();
                ShowSearchField();
            }
        });

        topBar = (TopBar) view.findViewById(R.id.top_bar);
        topBar.getLeftButton().setOnClickListener(backListener);
        topBar.setTitle(table.getTableName());
        // The scan button is added to the top bar for every table. The loop below sets it visible,
        // together with the keyword bar, when a searchable text field exists.
        TopButton btn = new TopButton(context);
        btn.setIcon(R.drawable.icon_scan);
        btn.setOnClickListener(scanQR);
        topBar.addButton(btn);
        searchBar = (SearchBar) view.findViewById(R.id.dialog_search_bar);
        // Scanning is offered through the top-bar button, and the bar's own scan control is
        // hidden.
        searchBar.hideScan();
        searchBar.getLayout().setBackgroundResource(R.color.back_color);
        searchBar.getEditTxt().setBackgroundResource(R.drawable.list_search);
        searchBar.setSearchListener(new SearchBar.doSearchListener() {
            @Override
            public void doSearch(String keyWord) {
                // Only queryParams is null-checked here; the typed keyword is then stored under
                // key_word, sent to the listener and the popup dismissed.
                if (queryParams != null) {
                    queryParams.put("key_word", keyWord);
                    searchConfirmListener.onSearchConfirm(queryParams);
                    dismiss();
                }
            }
        });

        List<FieldEntity> list = this.table.getFieldList();
        for (FieldEntity fieldEntity : list) {
            if ((TextUtils.equals("text", fieldEntity.getDataType()) || TextUtils.equals("textarea", fieldEntity.getDataType()))
                    && !fieldEntity.getHidden() && fieldEntity.getSearchEnable() == true) {
                // Only a non-hidden, searchable text or textarea field reveals the bar and scan
                // button, because ShowSearchField gives those types no row of their own.
                searchBar.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
                break;
            }
        }

        setContentView(view);
        // The width is 4/5 of the display width in whole pixels. The int multiply runs before the
        // divide, so 1080 gives 4320/5 = 864 and 1081 gives 4324/5 = 864; Math.round then leaves
        // the int unchanged.
        setWidth(Math.round(context.getWindowManager().getDefaultDisplay().getWidth() * 4/5));

        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); //status高度
        int statusBarHeight = frame.top;
        // The visible frame's top is used as the status bar height. For example, a display 1920 px
        // high with frame.top 72 gives a popup 1848 px tall.
        int height = context.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        setHeight(height);
        // The popup is focusable so the keyword EditText can take typed input while it is shown.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.anim_picker_horizontal);

        // The alpha is restored on every dismiss, whether from back, search or any other path, so
        // the host activity does not stay dimmed after setLight lowered it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                setLight(1f);
            }
        });

        ShowSearchField();

    }

    /**
     * 设置透明度, 遮盖层效果
     * @param lightValue 透明度
     */
    public void setLight(float lightValue) {
        // This changes the alpha of the host activity's whole window, not the popup's own window.
        // 1f is fully opaque, and lower values let what lies behind the activity show through.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = lightValue;
        context.getWindow().setAttributes(lp);
    }

    /**
     * 根据表单要求, 添加查询条件
     */
    private void ShowSearchField() {
        //显示表单字段
        List<FieldEntity> fieldList = table.getFieldList();
        // Adds one row for each searchable field whose type has a picker; only getSearchEnable
        // gates a field here, and hidden is not consulted. Each picker callback writes the chosen
        // value into the row and into queryParams under the field's key name, so picking again
        // replaces the earlier value.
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
                } else if (field.getDataType().equals("select") || field.getDataType().equals("radio")) {
                    input = new TextInput(context);
                    //将下拉选项分开
                    input.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelectPicker picker = new SelectPicker(context, field.getFieldName());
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
                } else if (field.getDataType().equals("date") || field.getDataType().equals("datetime")) {
                    input = new TextInput(context);
                    //将日期选项分开
                    input.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DateSelectorPicker picker = new DateSelectorPicker(context, null);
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
                    // Any other data type, text and textarea included, gets no row and is left to
                    // the keyword bar.
                    continue;
                }
                input.setPadding(20, 0, 0, 0);
                input.getLineAboveField().setVisibility(View.GONE);
                input.input.setPadding(0, 0, 100, 0);
                // Styling is applied first, then initData binds the row to this table and field
                // before it is added to the panel.
                input.initData(table, field);
                searchContent.addView(input.getView());
            }
        }
    }

    /**
     * 设置搜索确认回调
     */
    public void setSearchConfirmListener(SearchConfirmListener searchConfirmListener) {
        // The search button only acts once this has been set.
        this.searchConfirmListener = searchConfirmListener;
    }

    // 搜索按钮返回
    public static interface SearchConfirmListener {
        // 返回搜索的关键字
        public void onSearchConfirm(Map<String, String> params);
    }

    // 扫描二维码
    View.OnClickListener scanQR = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens ScanPage with action=scan through BasePage's callback-based
            // startActivityForResult.
            Intent intent = new Intent(context, ScanPage.class);
            intent.putExtra("action", "scan");
            context.startActivityForResult(intent, new BasePage.OnActivityResult() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // A result is used only when its request code is 1 and its data is non-null.
                    // The scanned text then replaces the keyword, but no search runs until the
                    // user confirms.
                    if (requestCode == 1 && data != null) {
                        searchBar.getEditTxt().setText(data.getStringExtra("result"));
                    }
                }
            });
        }
    };

    // 返回
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing through the back button calls no listener and leaves queryParams as the
            // pickers left it; the dismiss listener still restores the window alpha.
            dismiss();
        }
    };
}
