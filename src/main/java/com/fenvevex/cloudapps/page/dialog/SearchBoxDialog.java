/*
 * A full-height popup that builds a search form from a table's field list and returns the chosen
 * criteria through SearchConfirmListener. The constructor keeps the page, the table and the
 * caller's queryParams map, then calls initView. initView inflates the layout and wires the
 * buttons, then shows the keyword bar only when a suitable field exists. Last, it sizes the popup
 * and fills the form through ShowSearchField. Each picker writes its value into queryParams as
 * soon as it is chosen. Confirming adds "key_word" and hands that same map to the listener, while
 * clearing empties it and rebuilds the inputs.
 */
package com.fenvevex.cloudapps.page.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.input.BaseInput;
import com.fenvevex.cloudapps.view.widget.input.TextInput;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.DateSelectorPicker;
import com.fenvevex.cloudapps.view.widget.picker.EntityPicker;
import com.fenvevex.cloudapps.view.widget.picker.SelectPicker;
import com.fenvevex.cloudapps.view.widget.toolbar.SearchBar;
import com.fenvevex.cloudapps.view.widget.toolbar.TopBar;

import java.util.List;
import java.util.Map;

public class SearchBoxDialog extends PopupWindow{

	public interface SearchConfirmListener {
		public void onSearchConfirm(Map<String,String> queryParams);
	}

	// 搜索确定接口
	SearchConfirmListener searchConfirmListener = null;

	// 列表的map
	private Map<String, String> queryParams;

	private BasePage context;

	private View view;

	// 标题栏
	private TopBar topBar;

	// 搜索条
	private SearchBar searchBar;

	// 配置的普通搜索字段
	private LinearLayout searchContent;

	// 确定按钮
	private Button viewSearchConfirm;

	// 清除按钮
	private Button viewClear;

	// 权限表
	private TableEntity table;

	/**
	 * queryParams is stored by reference, so every change made by the pickers or the clear button
	 * shows up in the caller's map.
	 */
	public SearchBoxDialog(BasePage context, TableEntity table,Map<String, String> queryParams) {
		super(context);

		this.context = context;

		// 权限表
		this.table = table;

		this.queryParams = queryParams;

		initView();
	}

	public void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.dialog_searchbox, null);

		searchContent = (LinearLayout) view
				.findViewById(R.id.dialog_search_content);

		viewSearchConfirm = (Button) view.findViewById(R.id.btn_search);
		viewSearchConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While no listener is set, confirm does nothing, not even dismiss. With one set,
				// the bar's value is added as "key_word" even when the bar is hidden.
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
				// Clearing resets the keyword, empties the shared map, and recreates all field
				// inputs so none shows an old value.
				searchBar.clearView();
				queryParams.clear();
				searchContent.removeAllViews();
				ShowSearchField();
			}
		});

		// 标题栏
		topBar = (TopBar) view.findViewById(R.id.top_bar);
		topBar.getLeftButton().setOnClickListener(backListener);
		topBar.setTitle(table.getTableName());

		// 为搜索框添加事件
		searchBar = (SearchBar) view.findViewById(R.id.dialog_search_bar);
		// The bar starts hidden and is shown below only if some field is text or textarea, not
		// hidden, and search-enabled.
		searchBar.setVisibility(View.GONE);
		// 隐藏扫描按钮
		searchBar.hideScan();
		searchBar.getLayout().setBackgroundResource(R.color.picker_button_color);
		searchBar.getEditTxt().setBackgroundResource(R.drawable.list_search);
		searchBar.setSearchListener(new SearchBar.doSearchListener() {
			@Override
			public void doSearch(String keyword) {
				// A search from the bar's own action sends the map with the keyword and closes the
				// popup, without needing the confirm button.
				if (queryParams != null) {
					queryParams.put("key_word", keyword);
					searchConfirmListener.onSearchConfirm(queryParams);
					dismiss();
				}
			}
		});

		// 主搜索开关
		List<FieldEntity> list = table.getFieldList();
		for (FieldEntity fieldEntity : list) {
			// 文字搜索
			if ((TextUtils.equals("text", fieldEntity.getDataType()) || TextUtils
					.equals("textarea", fieldEntity.getDataType()))
					&& !fieldEntity.getHidden() && fieldEntity.getSearchEnable()) {
				searchBar.setVisibility(View.VISIBLE);
				break;
			}
		}

		setContentView(view);

		//设置宽度
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);

		//设置高度
		Rect frame = new Rect();
		// The height is the display height minus the top of the visible frame. For example, a
		// 1920-pixel display with frame.top of 72 gives 1848. It is measured once, when the popup
		// is built.
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int height = context.getWindowManager().getDefaultDisplay()
				.getHeight()
				- statusBarHeight;
		setHeight(height);

		// 聚焦
		setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);

		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 滑动动画
		setAnimationStyle(R.style.anim_picker_horizontal);

		// 显示搜索字段
		ShowSearchField();
	}



	// 后退事件
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public void setSearchConfirmListener(
			SearchConfirmListener searchConfirmListener) {
		this.searchConfirmListener = searchConfirmListener;
	}

	/**
	 * 显示搜索字段
	 */
	private void ShowSearchField() {
		// Only search-enabled fields get an input, and only three kinds: entity (except department
		// and dirs), select or radio, and date or datetime. Other types are skipped. Unlike the
		// keyword check, this loop does not look at the hidden flag.
		for (final FieldEntity field : table.getFieldList()) {
			if (field.getSearchEnable()) {
				BaseInput inputView = null;

				// 关联
				if (field.getDataType().equals("entity")) {
					if (field.getForeignerCloud().equals("department")
							|| field.getForeignerCloud().equals("dirs")) {
						continue;
					}
					inputView = new TextInput(context);
					// The input is copied to a final local so the anonymous picker callback can
					// set its text and value.
					final BaseInput input = inputView;
					inputView.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EntityPicker picker = new EntityPicker(context,field.getForeignerCloud(),field.getAddParam());
							picker.setAddbtnVisibility(false);
							picker.setOnPicker(new BasePicker.OnPicker() {
								@Override
								public void picker(String text, String value) {
									input.setValue(text, value);
									// The value is stored under the field's key name as soon as it
									// is picked, so closing with back still leaves it in the
									// caller's map.
									queryParams.put(field.getKeyName(), value);
								}
							});
							picker.show();
						}
					});
					// 单选
				} else if (field.getDataType().equals("select")
						|| field.getDataType().equals("radio")) {
					inputView = new TextInput(context);
					final BaseInput input = inputView;
					inputView.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SelectPicker picker = new SelectPicker(context,field.getFieldName());
							// Options come from the field's items through BaseListItem.LoadOptions
							// every time the picker opens.
							picker.setItemList(BaseListItem.LoadOptions(field.getItems()));
							picker.setOnPicker(new BasePicker.OnPicker() {
								@Override
								public void picker(String text, String value) {
									input.setValue(text, value);
									queryParams.put(field.getKeyName(), value);
								}
							});
							picker.show();
						}
					});
					// 日期
				} else if (field.getDataType().equals("date")
						|| field.getDataType().equals("datetime")) {
					inputView = new TextInput(context);
					final BaseInput input = inputView;
					inputView.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							DateSelectorPicker picker = new DateSelectorPicker(context,null);
							picker.setOnPicker(new BasePicker.OnPicker() {
								@Override
								public void picker(String text, String value) {
									input.setValue(text, value);
									queryParams.put(field.getKeyName(), value);
								}
							});
							picker.show();
						}
					});
				} else {
					continue;
				}

				// These are raw pixel paddings; the 100 on the right keeps the inner input's text
				// clear of the row's end.
				inputView.setPadding(20, 0, 0, 0);
				inputView.getLineAboveField().setVisibility(View.GONE);
				inputView.input.setPadding(0, 0, 100, 0);
				// initData receives the table and the field before the view is added, and inputs
				// appear in field-list order.
				inputView.initData(table, field);
				searchContent.addView(inputView.getView());

			}
		}
	}
}
