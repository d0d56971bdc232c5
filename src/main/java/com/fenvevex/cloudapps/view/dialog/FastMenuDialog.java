/*
 * Shows the dialog_menu list anchored to the top-right corner of the window instead of the default
 * centered dialog placement. The adapter and item-click listener can be set before or after the
 * dialog is created. They are stored in fields and applied to the ListView in onCreate, or applied
 * directly once the list exists.
 */
package com.fenvevex.cloudapps.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvevex.cloudapps.R;

/**
 * 快捷菜单
 */
public class FastMenuDialog extends Dialog {
	private ListAdapter mAdapter;
	private ListView mList;
	private AdapterView.OnItemClickListener mListener;

	public FastMenuDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_menu);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        window.setAttributes(lp);

		mList = (ListView) findViewById(R.id.dialog_listview);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mListener);
	}

	public void setAdapter(ListAdapter adapter)
	{
		// The adapter is kept so onCreate can apply it, because mList stays null until onCreate
		// runs.
		mAdapter = adapter;
		if (mList != null)
		{
			mList.setAdapter(adapter);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mListener = listener;
		if (mList != null)
		{
			mList.setOnItemClickListener(listener);
		}
	}
}
