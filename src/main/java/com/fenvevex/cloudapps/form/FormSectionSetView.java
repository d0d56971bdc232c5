/*
 * Vertical container for a repeatable sub-form: it holds a list of FormSectionView sections, each
 * editing one record of table. The add button is kept as the last child. The constructor builds
 * the button and one first section. Adding or removing a section renumbers the sections, so each
 * index matches its list position, which the section's Delete depends on. Submitting walks the
 * sections in order, passing the parent table and id when pid is set, and stops at the first
 * result whose id is not 200.
 */
package com.fenvevex.cloudapps.form;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含多条数据的表单
 * 代表一个section，这个表单示例包含多项section
 */
public class FormSectionSetView extends LinearLayout {

	private List<FormSectionView> sectionList = new ArrayList<FormSectionView>();
	private TableEntity ptable;
	private PageFormActivity activity;
	private TableEntity table;
	private Button btnAdd;
	/**
	 * When pid is null, sections submit without a parent link.
	 */
	private Integer pid;
	
	public FormSectionSetView(PageFormActivity activity, TableEntity table) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);
		this.table = table;
		this.activity = activity;
		initForm();
		addSection();
	}
	
	public void setParentTable(TableEntity ptable, Integer pid  ) {
		this.pid = pid;
		this.ptable = ptable;
	}
	
	/**
	 * 为该section添加按钮
	 */
	private void initForm() {
		btnAdd = new Button(activity);
		btnAdd.setText("+ "+table.getTableName());
		btnAdd.setTextColor(getResources().getColor(R.color.btn_ture));
		btnAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.form_addform_title));
        btnAdd.setPadding(10, 18, 0, 15);
        btnAdd.setTextSize(15);
        addView(btnAdd);
        
        // 添加一行表单
        btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addSection();
			}
        });
	}
	
	
	/**
	 * 增加一行表单
	 */
	private void addSection() {
		FormSectionView section = new FormSectionView(activity, table, this, false);
    	// The button is removed and added again so it always stays below the newest section.
    	removeView(btnAdd);
    	addView(section);
    	addView(btnAdd);
    	// The index is the list size before the add, so the third section gets index 2 and the
    	// title "(3)".
    	section.setIndex(sectionList.size());
		sectionList.add(section);
		activity.ScrollToBottom();
	}
	
	public void rmvSection(int position) {
		// An index past the end is ignored.
		if(sectionList.size() > position){
			removeView(sectionList.get(position));
			sectionList.remove(position);
			// The sections that remain are renumbered from 0, so their titles and later Delete
			// calls match their new positions.
			int index = 0;
			for(FormSectionView section : sectionList){
				section.setIndex(index);
				++ index;
			}
		}
	}
	
	/**
	 * 提交该section的数据
	 */
	public CloudJsonObject submit(TableEntity ptable, Integer pid){
		this.pid = pid;
		this.ptable = ptable;
		return submit();
	}
	
	/**
	 * 提交操作
	 */
	public CloudJsonObject submit() {
		CloudJsonObject result;
		for(FormSectionView section : sectionList){
			if(pid != null){
				result = section.Submit(ptable, pid);
			}else{
				result = section.Submit();
			}
			// Sections before a failing one have already been submitted when its result is
			// returned.
			if(result.getInt("id") == 200) continue;
			else return result;
		}
		
		// Reached when every section succeeds, including when the list is empty, and returns a
		// built success result.
		result = CloudJsonObject.Parse("{\"id\":\"200\", \"remark\":\"操作成功\"}");
		return result;
	}
}
