package com.fenvevex.cloudapps.page.dialog;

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
 * A dialog pinned to the top-right corner that shows a list with a caller-supplied adapter and
 * item click listener. Both setters can be called before or after the dialog is shown. Their
 * values are stored and applied in onCreate, and are pushed straight to the list once it exists.
 */
public class FastMenuDialog extends Dialog {

	private ListView mList;

	private ListAdapter mAdapter;

	private AdapterView.OnItemClickListener mListener;

	public FastMenuDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menu);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Top and right gravity move the window from the default centre to the top-right corner.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(params);
		mList = (ListView) findViewById(R.id.dialog_listview);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mListener);
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// mList stays null until onCreate, and in that case onCreate applies the stored adapter
		// instead.
		if (mList != null) {
			mList.setAdapter(adapter);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
		if (mList != null) {
			mList.setOnItemClickListener(listener);
		}
	}

}
