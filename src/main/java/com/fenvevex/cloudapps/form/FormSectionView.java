/*
 * One editable record of table inside a FormSectionSetView. It shows a header with a numbered
 * title and a delete link, then an input row for each visible, editable field, built by
 * FormUtil.AddFormView. Values are gathered in the entity map, keyed by field key name. Defaults
 * that carry an id are seeded at construction. Submit overlays the current widget values from
 * viewMap, checks required fields, and posts the map through CloudUtil.SubmitForm with op "Add".
 * Delete asks the parent to remove this section at its current index.
 */
package com.fenvevex.cloudapps.form;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.FieldEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.FormUtil;

import java.util.HashMap;
import java.util.Map;

public class FormSectionView extends LinearLayout{
	/**
	 * Position in the parent's list; the parent keeps it current through setIndex.
	 */
	private int index;
	private RelativeLayout mAdd ;
	private LinearLayout mFormParent ;
	private RelativeLayout mHead;
	private TextView mDedle;
	private PageFormActivity activity;
	private boolean readonly ;
	/**
	 * Values to submit, keyed by field key name. The map persists across Submit calls, so a failed
	 * Submit keeps the values it collected.
	 */
	private Map<String, String> entity = new HashMap<String, String>();
	/**
	 * Passed to FormUtil.AddFormView to be filled with rows; Submit later reads them back by key
	 * name.
	 */
	private Map<String, FormFieldLayout> viewMap = new HashMap<String, FormFieldLayout>();
	private boolean isShow;
	private LinearLayout mVesselForm;
	private TableEntity table;
	private FormSectionSetView parent;
	private TextView labTitle;
	
	public FormSectionView(PageFormActivity activity, TableEntity table, FormSectionSetView parent, boolean readonly) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);
		this.activity = activity;
		this.readonly  = readonly;
		this.table = table;
		this.parent = parent;
		addHeader();
		InitForm();
	}
	
	private void addHeader() {
       LinearLayout delet = new LinearLayout(activity);
       delet.setBackgroundColor(getResources().getColor(R.color.addline));
       // Full-width header bar, 80 pixels high.
       LinearLayout.LayoutParams layout_lp = new  LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 80);
       delet.setLayoutParams(layout_lp);
       
       labTitle = new TextView(activity);
       // The title starts at "(1)" until the parent calls setIndex.
       labTitle.setText(table.getTableName()+"(1)");
       labTitle.setTextColor(getResources().getColor(R.color.addtitle));
       labTitle.setPadding(35, 18, 0, 15);
       labTitle.setTextSize(14);
       labTitle.setGravity(Gravity.CENTER_VERTICAL);
       delet.addView(labTitle);
       
       WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
       int width = windowManager.getDefaultDisplay().getWidth();
       TextView btnDel = new TextView(activity);
       btnDel.setText("删除");
       btnDel.setTextSize(14);
       btnDel.setClickable(true);
       btnDel.setId(0);
       btnDel.setTextColor(getResources().getColor(R.color.btn_ture));
       // A left padding of 62% of the screen width pushes the delete link to the right; on a
       // 1080-pixel screen that is 669 pixels.
       btnDel.setPadding((int) (width*0.62), 0, 20, 0);
       delet.addView(btnDel);
       btnDel.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View arg0) {
		         AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		         dialog.setTitle("是否删除当前表单");
		         dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						// The section is removed only after the user confirms.
						Delete();
					}
				});
		         dialog.setNegativeButton("取消", null);
		         dialog.show();
    		}
    		}
    		);
       
       addView(delet);
	}
	
	public void setIndex(int index){
		this.index = index;
		// The displayed number is 1-based: index 0 shows "(1)".
		labTitle.setText(table.getTableName()+"("+(index+1)+")");
	}
	
	private void InitForm() {
		for(final FieldEntity field : table.getFieldList()){
			// Hidden fields get no row and no seeded default.
			if(field.getHidden()) continue;
			final CloudJsonObject defvalue = field.getDefvalue();
			String text = null;
			if(defvalue != null){
				text = field.getDefvalue().getString("value");
				// A default id is seeded only when the default also has a non-empty value. For
				// example, {"value":"North","id":"12"} stores "12" under the field key and shows
				// "North".
				if(text != null
						&& !text.equals("") 
						&& field.getDefvalue().has("id")){
					String key = field.getKeyName();
					String value = field.getDefvalue().getString("id");
					entity.put(key, value);
				}
			}
			// Read-only fields get no input row and are left out of the value-collecting loop in
			// Submit, so only their default id above is sent.
			if(field.getReadonly()) continue;
			
			// The default text and any seeded id are both passed, so a choice field can show its
			// label while keeping its id.
			FormFieldLayout layout = FormUtil.AddFormView(viewMap, activity, table, field, null, 
					entity, readonly, text, entity.get(field.getKeyName()));
			addView(layout.getLayout());
			
			LinearLayout line = new LinearLayout(activity);
			// A width of -1 is MATCH_PARENT: a 1-pixel separator indented 30 pixels from the left.
			LinearLayout.LayoutParams layout_lp = new  LinearLayout.LayoutParams(-1, 1);
			layout_lp.setMargins(30, 0, 0, 0);
			line.setLayoutParams(layout_lp);
			line.setBackgroundResource(R.color.page_bg);
			addView(line);
		}
	}
	
	public CloudJsonObject Submit(TableEntity ptable, Integer pid) {
		// The child's field that links to the parent table receives the parent id; for example,
		// pid 15 is stored as "15".
		FieldEntity field = table.getParentField(ptable.getKeyName());
		entity.put(field.getKeyName(), pid.toString());
		return Submit();
	}
	
	public CloudJsonObject Submit(){
		// 验证必填项的参数
		String value;
		FormFieldLayout valueView;
		for(FieldEntity field : table.getFieldList()){
			if(field.getHidden()) continue;
			valueView = viewMap.get(field.getKeyName());
			// Fields without a row, such as read-only ones, keep their seeded values.
			if(valueView == null) continue;
			value = valueView.getValue();
			// A null value leaves any earlier entry in place.
			if(value == null) continue;
			entity.put(field.getKeyName(), value);
		}
		CloudJsonObject result;
		String value_;
		for(FieldEntity field : table.getFieldList()){
			// Only visible fields marked not-null are checked.
			if(field.getHidden() || field.getNotnull() == false) continue;
			value_ = entity.get(field.getKeyName());
			// An empty string counts as missing, just like a missing key.
			if(value_ == null || value_.equals("")){
				String remark = "<"+field.getFieldName()+">参数必填";
				// Returns a 401 result naming the missing field, without sending anything to the
				// server.
				result = CloudJsonObject.Parse("{\"id\":\"401\", \"remark\":\""+remark + "\"}");
				return result;
			}
		}
		
		result = CloudUtil.SubmitForm(activity, "Add", table, entity);
		if(result.getInt("id") == 200){
			// A successful submit finishes the hosting activity.
			activity.finish();
		}
		return result;
	}
	public  void Delete(){
		// Uses the current index, which the parent updates whenever sections are removed.
		parent.rmvSection(index);
	}
}
