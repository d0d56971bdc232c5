/*
 * A toolbar entry for the form screen inflates form_toolbar_item into itself and fills a name
 * label and a count label. It has two construction paths. A table entry shows a record count and,
 * on tap, asks the hosting PageFormActivity to show that table with "List". A subtable entry
 * leaves the count blank and, on tap, opens WebviewActivity with the subtable's name and action
 * URL. setCount rewrites the count label afterwards.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.bean.SubtableEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.view.WebviewActivity;

public class FormToolbarItem extends LinearLayout {
	PageFormActivity context;
	TableEntity table;
	TextView lab_subname;
	TextView lab_subcount;

	public FormToolbarItem(final PageFormActivity context,
			final TableEntity table, final Integer recordCount) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views as children, so the findViewById
		// calls below can find tab_name and tab_count.
		inflater.inflate(R.layout.form_toolbar_item, this);
		this.context = context;
		this.table = table;
		lab_subname = (TextView) findViewById(R.id.tab_name);
		lab_subcount = (TextView) findViewById(R.id.tab_count);
		lab_subname.setText(table.getTableName());
		// recordCount must not be null, since toString is called on it directly.
		lab_subcount.setText(recordCount.toString());
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The table captured here is what ShowSubtableView receives, with null as its
				// third argument.
				FormToolbarItem.this.context.ShowSubtableView("List", FormToolbarItem.this.table, null);
			}
		});
	}

	public FormToolbarItem(final PageFormActivity context,
			final SubtableEntity subtable) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.form_toolbar_item, this);
		this.context = context;
		// The table field is not set on this path, so it stays null for subtable entries.
		lab_subname = (TextView) findViewById(R.id.tab_name);
		lab_subcount = (TextView) findViewById(R.id.tab_count);
		lab_subname.setText(subtable.getTableName());
		// Subtable entries have no record count to show.
		lab_subcount.setText("");
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(FormToolbarItem.this.context, WebviewActivity.class);
				i.putExtra("title", subtable.getTableName());
				i.putExtra("url", subtable.getActionUrl());
				FormToolbarItem.this.context.startActivity(i);
			}
		});
	}

	/**
	 * The count is replaced rather than added to, and it must not be null.
	 */
	public void setCount(Integer count) {
		lab_subcount.setText(count.toString());
	}
}
