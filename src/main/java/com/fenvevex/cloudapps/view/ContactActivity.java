/*
 * Shows the phone's contacts, filtered by the keyword box, in a list with an alphabetic
 * fast-scroll bar, and turns a tapped contact into a pre-filled "Add" form for the table named by
 * the "cloud" extra. initDB starts an asynchronous query of phone rows; MyAsyncQueryHandler turns
 * the result into one ContactEntity per contact and hands the list to setAdapter, which binds the
 * list and its item clicks. A tap goes through addEntity to PageFormActivity, and a successful
 * result from that form is passed back to this screen's caller before it closes. Each key event in
 * the keyword box and each press of the search button reruns the whole query.
 */
package com.fenvevex.cloudapps.view;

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
import android.widget.ListView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.ContactEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.view.adapter.ContactAdapter;
import com.fenvevex.cloudapps.view.ui.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseActivity {
	private ListView mListview;
	private ListView mClistview;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	/**
	 * Keyed by CONTACT_ID; rebuilt for each query result and used only to drop further phone rows
	 * of a contact already seen.
	 */
	private Map<Integer, ContactEntity> contactIdMap = null;
	private ContactAdapter adapter;
	private QuickAlphabeticBar alphabeticBar;
	private List<ContactEntity> list;
	/**
	 * Table key from the launching intent; passed on to the form and used to load the table
	 * definition.
	 */
	private String cloud;
	private EditText txtKeyword;
	private ImageView btnSearch;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initView has to run first because initDB reads the keyword box, and the handler must
		// exist before the first initDB call uses it.
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
		initDB();
		initEvent();

	}

	private void initView() {
		this.setContentView(R.layout.contact_activity);
		mListview = (ListView) this.findViewById(R.id.contact_list); // 联系人的数据
		mClistview = (ListView) this.findViewById(R.id.contact_companylist);
		alphabeticBar = (QuickAlphabeticBar) this
				.findViewById(R.id.fast_scroller);
		cloud = this.getIntent().getStringExtra("cloud");
		txtKeyword = (EditText) this.findViewById(R.id.txt_keyword);
		btnSearch = (ImageView) this.findViewById(R.id.btn_search);
	}

	private void initEvent() {
		txtKeyword.setOnKeyListener(keydown);
		btnSearch.setOnClickListener(btnclick);
	}

	/**
	 * Returns false so the keyword box still handles the key itself.
	 */
	View.OnKeyListener keydown = new View.OnKeyListener() {

		@Override
		public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

			initDB();
			return false;
		}
	};

	View.OnClickListener btnclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			initDB();

		}
	};

	/**
	 * Matches display names containing the keyword anywhere: typing "an" gives the argument
	 * "%an%", and an empty box gives "%%", which matches every name. Rows come back in sort-key
	 * order with localized collation.
	 */
	private void initDB() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = { // 查询的列
		android.provider.ContactsContract.CommonDataKinds.Phone._ID,
				android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
				android.provider.ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				android.provider.ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				android.provider.ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		String key_word = txtKeyword.getText().toString();
		asyncQueryHandler.startQuery(0, null, uri, projection,
				android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " like ?", new String[] { "%" + key_word + "%" },
				"sort_key COLLATE LOCALIZED asc");
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// When the query finds no rows nothing is rebuilt, so the list keeps whatever it
			// showed before.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactEntity>();
				list = new ArrayList<ContactEntity>();
				cursor.moveToFirst();
				// 游标从0开始
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Column indexes follow the projection order: 0 is the row id (not read), 1
					// name, 2 number, 3 sort key, 4 contact id, 5 photo id, 6 lookup key.
					String name = cursor.getString(1); // 获取联系人字段数据
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// A contact with several numbers yields several rows with the same contact id;
					// only the first row is kept, so a contact with a mobile and a work number
					// shows once, with whichever number came first.
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// 创建联系人对象
						ContactEntity contact = new ContactEntity();
						contact.setDesplayName(name);
						contact.setPhoneNum(number);
						contact.setSortKey(sortKey);
						contact.setPhotoId(photoId);
						contact.setLookUpKey(lookUpKey);
						list.add(contact);

						contactIdMap.put(contactId, contact);
					}
				}

				if (list.size() > 0) {
					System.out.println("联系人2中获取到的数据是：" + list.toString());
					setAdapter(list);
				}
			}

			// The cursor is closed here once all rows are copied into entities, also when it was
			// empty.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A new adapter is built for each result set; the click position indexes straight into the
	 * list passed here, which matches the rows shown since no header is added to this list.
	 */
	private void setAdapter(final List<ContactEntity> list) {

		adapter = new ContactAdapter(this, list, alphabeticBar);

		mListview.setAdapter(adapter);
		alphabeticBar.init(ContactActivity.this);
		alphabeticBar.setListView(mListview);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				addEntity(list.get(arg2));

			}
		});

	}

	/**
	 * Opens the form in select mode for an add, passing a bundle of initial values keyed by the
	 * form's field names. Only the tables named customer, user and contact get values, and for
	 * customer the name fills both key_name and contact; any other table opens the form with an
	 * empty bundle.
	 */
	private void addEntity(ContactEntity contact) {

		Intent intent = new Intent(this, PageFormActivity.class);
		intent.putExtra("cloud", this.cloud);
		intent.putExtra("mode", "select");
		intent.putExtra("op", "Add");

		TableEntity table = CloudUtil.LoadTable(this, cloud);

		Bundle value = new Bundle();
		if ("customer".equals(table.getRealName())) {
			value.putString("key_name", contact.getDesplayName());// 姓名
			value.putString("contact", contact.getDesplayName());// 联系人
			value.putString("telephone", contact.getPhoneNum());// 电话
		} else if ("user".equals(table.getRealName())) {
			value.putString("key_name", contact.getDesplayName());// 姓名
			value.putString("telephone", contact.getPhoneNum());// 电话
		} else if ("contact".equals(table.getRealName())) {
			value.putString("key_name", contact.getDesplayName());// 姓名
			value.putString("telephone", contact.getPhoneNum());// 电话
		}

		intent.putExtra("init", value);
		startActivityForResult(intent, 1);
	}

	/**
	 * The request code is not checked: any OK result that carries an Intent ends this screen and
	 * hands that Intent's Uri on to the caller, while a cancelled form or a missing Intent leaves
	 * the contact list open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Intent intent = new Intent(null, data.getData());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Asks for confirmation before importing the contact; confirming takes the same path as a tap,
	 * cancelling does nothing.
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
