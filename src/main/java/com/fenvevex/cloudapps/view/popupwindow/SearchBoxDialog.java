/*
 * Builds a search popup for a TableEntity and writes chosen criteria into the caller's queryParams
 * map, keyed by each field's key name. ShowSearchField adds a tappable row for each searchable
 * select, radio, entity, date or datetime field; any other searchable type only keeps the keyword
 * box. Each row's value TextView is registered in queryValue by field id, and AddFieldAction
 * decides what a tap does. Entity rows start PageListActivity for a result with the field id as
 * request code, so the host activity must pass the returned Uri to SetSearchBox.
 */
package com.fenvevex.cloudapps.view.popupwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tool.DateTimePickDialogUtil;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageListActivity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.OptionEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.DensityUtil;
import com.fenvevex.cloudapps.uitl.LocaleUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchBoxDialog extends PopupWindow {
	private Activity context;
	private View mMenuView;
	private LinearLayout layoutSearchbox;
	private LinearLayout layoutKeywords;
	public  TextView query_condition;
	public EditText txtKeyWords;
	private Button btnSearch , btnClear;  
	private ImageView back_btn;
	private Handler handler;
	private View.OnClickListener moduleOnClick;
	private View.OnClickListener searchBoxOnClear;
	private Map<String,String> queryParams;
	private TableEntity table;
	public Map<Integer,TextView> queryValue= new HashMap<Integer,TextView>();

	/**
	 * The caller's queryParams map is kept and written to directly, so selections appear in the
	 * caller's own map; InitLocale runs last and only relabels the fixed keyword box and buttons.
	 */
	public SearchBoxDialog(Activity context, TableEntity table,View.OnClickListener moduleOnClick,View.OnClickListener searchBoxOnClear,Map<String,String> queryParams) {
		super(context);
		this.context = context;
		this.table = table;
		this.moduleOnClick = moduleOnClick;
		this.searchBoxOnClear = searchBoxOnClear;
		this.queryParams = queryParams;
		mMenuView = View.inflate(context, R.layout.dialog_searchbox, null);
		layoutSearchbox = (LinearLayout) mMenuView.findViewById(R.id.layout_searchbox);
		layoutKeywords = (LinearLayout) mMenuView.findViewById(R.id.layout_keywords);
		txtKeyWords = (EditText) mMenuView.findViewById(R.id.txt_key_words);
		query_condition = (TextView) mMenuView.findViewById(R.id.query_condition);
		
		
		btnSearch  = (Button) mMenuView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(moduleOnClick);
		btnClear  = (Button) mMenuView.findViewById(R.id.btn_clear);
		back_btn = (ImageView) mMenuView.findViewById(R.id.back_btn);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x30000000);
		this.setBackgroundDrawable(dw);
		// Releasing a touch left of pop_layout's left edge dismisses the popup; every touch
		// reaching the root is consumed because the handler returns true.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = mMenuView.findViewById(R.id.pop_layout).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < width) {
						dismiss();
					}
				}
				return true;
			}
		});
		 //为清空按钮添加事件
		btnClear.setOnClickListener(searchBoxOnClear);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		ShowSearchField();
		
		InitLocale(txtKeyWords,query_condition, btnSearch, btnClear);		
	}

	private void ShowSearchField() {
		// Set when any searchable field has a type that gets no row of its own; only then is the
		// keyword box kept.
		boolean have_keywords=false;
		for(FieldEntity field : table.getFieldList())
		{
			if(field.getSearchEnable())
			{
				if (field.getDataType().equals("entity")) {
					// Entity fields pointing at the department or dirs clouds get no row and do
					// not set have_keywords either, so they are left out of the form entirely.
					if (!field.getForeignerCloud().equals("department") && !field.getForeignerCloud().equals("dirs"))
					AddSelectSearchBox(field);
				} 
				else if (field.getDataType().equals("select") || field.getDataType().equals("radio")) {
					AddSelectSearchBox(field);
				} 
				else if (field.getDataType().equals("date") || field.getDataType().equals("datetime")) {
					AddDateTimeSearchBox(field);
				} 
				else
				{
					have_keywords=true;
				}
			}
		}
		if(!have_keywords)
		{
			// The keyword box is removed from the layout, not hidden, so only the row panels
			// remain.
			layoutSearchbox.removeView(layoutKeywords);
		}
	}
	

	//设置TextView属性
	public void AddTitle(FieldEntity field) {
		// Unlike AddTitle1, this title is appended straight to layoutSearchbox as a full-width
		// line with 10-pixel vertical margins.
		LinearLayout.LayoutParams title_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		title_lp.bottomMargin=10;
		title_lp.topMargin=10;
		TextView title = new TextView(context);
		title.setText(field.getFieldName());
		title.setTextSize(14);
		title.setLayoutParams(title_lp);
		title.setTextColor(context.getResources().getColor(R.color.dark_gray));
		layoutSearchbox.addView(title);
	}


	//设置标题名
	public TextView AddTitle1(FieldEntity field) {
		// Returned unattached for the row builders to add; the 38dip left margin leaves room for
		// the check image placed at 10dip.
		RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 title_lp.setMargins(DensityUtil.dip2px(context, 38), DensityUtil.dip2px(context, 18) , 0, 0);
		TextView title = new TextView(context);
		title.setText(field.getFieldName());
		title.setTextSize(15);
		title.setLayoutParams(title_lp);
		title.setTextColor(context.getResources().getColor(R.color.dark_gray));
		return title;
	}
	
	//设置选中框的样式
	public ImageView isSelected() {
		RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 title_lp.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 18) , 0, 0);
		 ImageView isChecked = new ImageView(context);
		 isChecked.setLayoutParams(title_lp);
		 isChecked.setBackgroundResource(R.drawable.checked_false);
		 return isChecked;
		
	} 
	
	public View bottomLine(){	
		// A 1-pixel line with a 55dip top margin lies just above the bottom of the 56dip-high
		// panel from AddFieldPanel, acting as the row's bottom border.
		RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
		title_lp.topMargin=DensityUtil.dip2px(context, 55);
		View line = new View(context);
		line.setLayoutParams(title_lp);
		line.setBackgroundColor(context.getResources().getColor(R.color.textFlase));
		return line;
	}
	

	
	//设置表单外框样式
	public RelativeLayout AddFieldPanel() {
		RelativeLayout panel = new RelativeLayout(context);
		RelativeLayout.LayoutParams panel_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 56));
		panel.setLayoutParams(panel_lp);
		panel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_text));
		return panel;
	}
	
	//设置搜索值的样式
	public TextView AddFieldValue() {
		RelativeLayout.LayoutParams value_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The value starts 190dip from the left; limited to 5 ems on one line, longer option names
		// end in an ellipsis.
		value_lp.setMargins(DensityUtil.dip2px(context,190), DensityUtil.dip2px(context, 19), 0, 0);
		TextView value = new TextView(context);
		value.setLayoutParams(value_lp);
		value.setTextSize(14);
		value.setMaxEms(5);
		value.setEllipsize(TextUtils.TruncateAt.END);
		value.setSingleLine();
		value.setTextColor(context.getResources().getColor(R.color.textTure));
		return value;
	}
	
	public ImageView AddFieldAction(final RelativeLayout panel, final FieldEntity field,final TextView valueView) {
		// Registering the value view here is what lets SetSearchBox find it by field id; a second
		// field with the same id replaces the first entry.
		queryValue.put(field.getId(), valueView);
		RelativeLayout.LayoutParams action_lp = new RelativeLayout.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
		action_lp.setMargins(500, 36, 0, 36);
		ImageView action = new ImageView(context);
		action.setLayoutParams(action_lp);
		if (field.getDataType().equals("select") || field.getDataType().equals("radio")) {
			panel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	    			try
	    			{
	    				// Names come from ListToArray over field.getItems(), and the chosen index
	    				// is looked up in that same list, so both must keep the same order:
	    				// picking index 2 shows item 2's option name and stores its option value
	    				// under the field's key name.
	    				final String[] items = CloudUtil.ListToArray(field.getItems());   			
	    				new AlertDialog.Builder(context)
	    				.setTitle(LocaleUtil.TransWord(context,"SELECT","请选择") +"<"+ field.getFieldName()+ ">")
	    				.setItems(items, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    						valueView.setText(((OptionEntity)field.getItems().get(which)).getOptionName());
	    						queryParams.put(field.getKeyName(),((OptionEntity)field.getItems().get(which)).getOptionValue());
	    					}
	    				}).show();
	    			}
	    			catch(Exception ex)
	    			{
	    			}
	            }
			});
		}
		else if (field.getDataType().equals("date") || field.getDataType().equals("datetime")) {
			panel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value view and field are handed to DateTimePickDialogUtil with a
					// yyyy-MM-dd pattern; showing the chosen date is left to that utility.
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(context, "", field.getDataType(), "yyyy-MM-dd");
					dateTimePicKDialog.dateTimePicKDialog(valueView , field );	
				}
			});
		}
		else if (field.getDataType().equals("entity")) {
			panel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	Intent intent = new Intent(context,PageListActivity.class);
	            	intent.putExtra("cloud", field.getForeignerCloud());
	            	intent.putExtra("mode", "select");
	            	// The field id doubles as the request code, which is how the result can be
	            	// matched to this row and passed to SetSearchBox.
	            	context.startActivityForResult(intent, field.getId());
	            }
			});								
		}
		// Returning false leaves the touch unconsumed so the panel's click listener still fires;
		// the background only gives pressed feedback, light gray on ACTION_DOWN and white on
		// ACTION_UP or ACTION_CANCEL.
		panel.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
	            	panel.setBackgroundResource(R.color.light_gray);
	            }
	            else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
	            	panel.setBackgroundResource(R.color.white);
	            }
	            return false;
	        }
		});
		return action;
	}

	//选择后成功，设置值
	public void SetSearchBox(Integer field_id,Uri uri) {
		// The Uri from the selection list must carry id and key_name query parameters: the id
		// becomes the search value and key_name is shown to the user.
		String id = uri.getQueryParameter("id");
		String key_name = uri.getQueryParameter("key_name");
		FieldEntity field = table.getFieldById(field_id);
		queryParams.put(field.getKeyName(), id);
		// field_id must belong to a field that got a row, since queryValue only holds value views
		// registered in AddFieldAction.
		TextView valueView = queryValue.get(field_id);
		valueView.setText(key_name);
	}
	
	 public String GetKeyWords()
	 {
		 // Returns the raw keyword text, empty if nothing was typed.
		 return txtKeyWords.getText().toString();
	 }
	

	 //日期型搜索的添加
	public void AddDateTimeSearchBox(FieldEntity field) {
		// Built the same way as AddSelectSearchBox; tap behavior differs only through the data
		// type check in AddFieldAction. Children go into a RelativeLayout without position rules,
		// so placement comes only from each builder's margins.
		RelativeLayout panel = AddFieldPanel();
		TextView value = AddFieldValue();
		ImageView action = AddFieldAction(panel, field, value);
		ImageView isChecked = isSelected();
		TextView title = AddTitle1(field);
		View line = bottomLine();
		showIsChecked(value, isChecked);
		panel.addView(isChecked);
		panel.addView(title);
		panel.addView(value);
		panel.addView(action);
		panel.addView(line);
		layoutSearchbox.addView(panel);
	}
	
	//选择型搜索的添加
	public void AddSelectSearchBox(FieldEntity field) {
		RelativeLayout panel = AddFieldPanel();
		TextView value = AddFieldValue();
		ImageView action = AddFieldAction(panel, field, value);
		ImageView isChecked = isSelected();
		TextView title = AddTitle1(field);
		View line = bottomLine();
		showIsChecked(value, isChecked);
		panel.addView(isChecked);
		panel.addView(title);
		panel.addView(value);
		panel.addView(action);
		panel.addView(line);
		layoutSearchbox.addView(panel);
	}
	
	//文本改变，图片样式随之改变
	public void showIsChecked(final TextView tv,final ImageView iv){
		// afterTextChanged runs on every text change, so values set by the options dialog or
		// SetSearchBox turn the check on, and clearing the text turns it off again.
		tv.addTextChangedListener(new TextWatcher(){
			 @Override  
		       public void onTextChanged(CharSequence s, int start, int before, int count){}   
		       @Override  
		       public void beforeTextChanged(CharSequence s, int start, int count,int after){}  
		       @Override  
		       public void afterTextChanged(Editable s){
		    	   if(!TextUtils.isEmpty(tv.getText())){			    		   
		    		   iv.setBackgroundResource(R.drawable.checked_true);
		    	   }else{
		    		   iv.setBackgroundResource(R.drawable.checked_false);
		    	   }
		       }
		});
	}
		
		//设置界面文字的多语言翻译
		public void InitLocale(EditText serach,TextView condition,Button sure,Button reset )
		{
			// Translates the keyword hint, the condition title and both buttons through LocaleUtil
			// keys; per-field titles keep their field names as given.
			LocaleUtil.TransEditViewHint(context, serach, "KEY_WORD");
			LocaleUtil.TransTextView(context, condition, "QUERY_CONDITION");
			LocaleUtil.TransButton(context, sure, "SEARCH");
			LocaleUtil.TransButton(context, reset, "RESET");
		}		
}
