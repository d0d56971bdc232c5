/*
 * Keeps a growing list of image file paths and shows it through PhotolistAdapter. The list is
 * seeded from the "files" extra of the starting Intent and extended with each batch that
 * ImgFileListActivity returns. listfile1 is the list on screen and the one that grows. listfile
 * holds only the last batch received. Tapping a row asks for confirmation and then removes that
 * row. The sign-in button is made visible once any batch has been loaded.
 */
package com.fenvevex.cloudapps.page.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.page.util.ExitApplication;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.widget.cell.PhotolistAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttachFileActivity extends BaseActivity {
	ImageView btnChoosePhoto;
	Button btn_sign_in;

	ListView listView;

	String cloud;

	String gps_params;

	private File file;

	final int DIALOG_PHOTO = 1;

	final int DIALOG_CUSTOMER = 2;

	/**
	 * This request code is passed to startActivityForResult for the picker and is matched in
	 * onActivityResult.
	 */
	final int DIALOG_CHOOSE_PHOTOT = 3;

	private String file_name = null;

	TextView txtAddress;

	TextView txtCustomerName;

	EditText txtRemark;

	PhotolistAdapter adapter;

	private Handler handler;

	private Map<String, String> entity = new HashMap<String, String>();

	ListView page_list;

	/**
	 * The adapter always wraps listfile1; each incoming batch replaces listfile and is then
	 * appended to listfile1.
	 */
	ArrayList<String> listfile1 = new ArrayList<String>();
	ArrayList<String> listfile = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attach_file);
		ExitApplication.addActivity(AttachFileActivity.this);
		btnChoosePhoto = (ImageView) findViewById(R.id.btn_add);
		btn_sign_in = (Button)findViewById(R.id.btn_sign_in);

		btnChoosePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AttachFileActivity.this,
						ImgFileListActivity.class);

				startActivityForResult(intent, DIALOG_CHOOSE_PHOTOT);

			}
		});

		page_list = (ListView) findViewById(R.id.page_list1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getStringArrayList("files") != null) {
			listfile = bundle.getStringArrayList("files");

			// Copying into listfile1 means that later row removals change only the displayed list,
			// never the received batch.
			listfile1.addAll(listfile);

			adapter = new PhotolistAdapter(AttachFileActivity.this, listfile1);

			page_list.setAdapter(adapter);
			btn_sign_in.setVisibility(View.VISIBLE);

		}

		// The listener is set even when no list was passed in, so taps only happen once some
		// adapter has rows.
		page_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position,
					long id) {

				new AlertDialog.Builder(AttachFileActivity.this).setMessage("删除这张图片？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Removal is by the tapped index, captured as final; because the
								// adapter shares listfile1, notifyDataSetChanged redraws without
								// that row.
								listfile1.remove(position);
								adapter.notifyDataSetChanged();

							}

						}).setNegativeButton("否", null).show();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case DIALOG_CHOOSE_PHOTOT:

			// The picked files come back in the result Intent; none when the picker was left.
			Bundle bundle = data == null ? null : data.getExtras();
			if (bundle != null && bundle.getStringArrayList("files") != null) {
				listfile = bundle.getStringArrayList("files");

				// Picked files are appended to what is already shown. For example, 2 preloaded
				// paths plus 3 picked paths give 5 rows, and the adapter is rebuilt over the same
				// list.
				listfile1.addAll(listfile);

				adapter = new PhotolistAdapter(AttachFileActivity.this,listfile1);

				page_list.setAdapter(adapter);
				btn_sign_in.setVisibility(View.VISIBLE);

			}

			break;
		}

	}

	@Override
	public void appNotify() {
	}
}
