/*
 * Lists the device's phone contacts filtered by a name keyword, and turns a picked contact into a
 * prefilled add form for the table named by the cloud extra. onCreate builds the views and then
 * runs the first query, whose empty keyword matches every non-null name. Each key event in the
 * keyword box and each search-button tap run the query again. Results arrive in
 * MyAsyncQueryHandler, which keeps one row per contact and hands the list to setAdapter. A row tap
 * goes through addEntity to AppFormPage, and an OK result from that form is passed back to this
 * page's caller.
 */
package cloud.melvono.xui.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.ContactEntity;
import cloud.melvono.xui.widget.cell.ContactAdapter;
import cloud.melvono.xui.widget.cell.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressPage extends BasePage {

	private ListView mListview;
	private ListView mClistview;
	private AsyncQueryHandler asyncQueryHandler;

	private List<ContactEntity> list;
	/**
	 * Keyed by contact_id and replaced on every query result; it only decides which phone row is
	 * the first one seen for each contact.
	 */
	private Map<Integer, ContactEntity> contactIdMap = null;
	private QuickAlphabeticBar alphabeticBar;
	private ContactAdapter adapter;
	/**
	 * Table name from the cloud extra, used both for AppAction.loadTable and as an extra for
	 * AppFormPage.
	 */
	private String cloud;

	private ImageView btnSearch;
	private EditText txtKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
		// initDB reads txtKeyword from initView and uses asyncQueryHandler, so it must run after
		// both are set.
		initDB();
		initEvent();
	}

	private void initView() {
		View contactView = View.inflate(getApplicationContext(),
				R.layout.contact_activity, null);

		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(contactView);

		mListview = (ListView) findViewById(R.id.contact_list);
		mClistview = (ListView) findViewById(R.id.contact_companylist);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

		Intent intent = getIntent();
		cloud = intent.getStringExtra("cloud");
		txtKeyword = (EditText) findViewById(R.id.txt_keyword);
		btnSearch = (ImageView) findViewById(R.id.btn_search);

		setTitle("手机通讯录");

	}

	// 为控件设置事件
	private void initEvent() {
		txtKeyword.setOnKeyListener(keydown);
		btnSearch.setOnClickListener(btnclick);
	}

	View.OnKeyListener keydown = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			initDB();
			return false;
		}
	};

	View.OnClickListener btnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initDB();
		}
	};

	private void initDB() {

		final Uri Contact = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// The column order fixes the indexes read in onQueryComplete: 1 name, 2 number, 3 sort
		// key, 4 contact id, 5 photo id, 6 lookup key.
		String[] projection = { "_id", "display_name", "data1",
				"sort_key", "contact_id", "photo_id",
				"lookup" };

		// The keyword is wrapped in % for a substring match, so typing an gives %an% and matches
		// any name containing an. It is passed as a bound selection argument, not spliced into the
		// selection text.
		String key_word = txtKeyword.getText().toString();
		// 按照sort_key升序查詢
		asyncQueryHandler.startQuery(0, null, Contact, projection,
				"display_name like ?",
				new String[] { "%" + key_word + "%" }, "sort_key COLLATE LOCALIZED asc");

	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// An empty or null cursor resets list and contactIdMap and shows an empty list, so a
			// keyword matching nothing clears the previous results.
			if (cursor != null && cursor.getCount() > 0) {
				// Each phone row of a contact carries the same contact_id. A contact with two
				// numbers gives two rows, and only the row that comes first in sort_key order
				// supplies the number.
				contactIdMap = new HashMap<Integer, ContactEntity>();
				list = new ArrayList<ContactEntity>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);

					// 每个联系人只取第一条号码
					if (!contactIdMap.containsKey(contactId)) {
						ContactEntity mContact = new ContactEntity();
						mContact.setDesplayName(name);
						mContact.setPhoneNum(number);
						mContact.setSortKey(sortKey);
						mContact.setPhotoId(photoId);
						mContact.setLookUpKey(lookUpKey);
						list.add(mContact);
						contactIdMap.put(contactId, mContact);
					}
				}
				if (list.size() > 0) {
					System.out.println("联系人2中获取到的数据是：" + list.toString());
					setAdapter(list);
				}
			} else {
				contactIdMap = new HashMap<Integer, ContactEntity>();
				list = new ArrayList<ContactEntity>();
				setAdapter(list);
			}
			// The cursor is passed to the base implementation after reading and is closed
			// here.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private void setAdapter(final List<ContactEntity> list) {

		// Each result gets a new adapter and a new click listener. The listener captures this
		// call's list, so a tapped position indexes the rows currently shown.
		adapter = new ContactAdapter(this, list, alphabeticBar);
		mListview.setAdapter(adapter);
		alphabeticBar.init(AddressPage.this);
		alphabeticBar.setListView(mListview);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				addEntity(list.get(position));
			}
		});

	}

	/**
	 * The intent is built now, but the init bundle and the launch wait for the asynchronous table
	 * load. Real name customer fills key_name, contact and telephone; user and contact fill
	 * key_name and telephone; any other table gets an empty bundle.
	 */
	private void addEntity(final ContactEntity contact) {
		final Intent intent = new Intent(this, AppFormPage.class);
		intent.putExtra("cloud", cloud);
		intent.putExtra("mode", "select");
		intent.putExtra("op", "Add");

		AppAction.loadTable(this, cloud, new AppAction.OnTableResponse() {
			@Override
			public void tableResponse(TableEntity table) {
				Bundle value = new Bundle();
				if ("customer".equals(table.getRealName())) {
					value.putString("key_name", contact.getDesplayName());
					value.putString("contact", contact.getDesplayName());
					value.putString("telephone", contact.getPhoneNum());
				} else if ("user".equals(table.getRealName())) {
					value.putString("key_name", contact.getDesplayName());
					value.putString("telephone", contact.getPhoneNum());
				} else if ("contact".equals(table.getRealName())) {
					value.putString("key_name", contact.getDesplayName());
					value.putString("telephone", contact.getPhoneNum());
				}
				intent.putExtra("init", value);
				// Request code 1; onActivityResult checks only the result code and the data.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && null != data) {
			// Forwarding the form's data and finishing makes this page a pass-through picker for
			// whoever started it.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * Asks for confirmation before calling addEntity; the cancel button only dismisses the dialog.
	 */
	private void showDialog(final ContactEntity contact) {

		Dialog dialog = new AlertDialog.Builder(this).setTitle("导入联系人")
				.setMessage("导入联系人：" + contact.getDesplayName())
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						addEntity(contact);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
	}
}
