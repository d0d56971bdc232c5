/*
 * Lists the device's phone contacts in a single list with a quick alphabet bar and lets a tapped
 * contact prefill a new record form. onCreate attaches the layout to the base page's custom area,
 * creates an asynchronous query handler and runs a ContactsContract query filtered by the keyword
 * box, which the key listener and search button rerun. onQueryComplete keeps one entry per contact
 * id and rebuilds the adapter and bar through setAdapter. An item click goes to addEntity, which
 * loads table metadata before opening the form, and a successful form result is returned unchanged
 * to the caller before the screen finishes.
 */
package com.fenvevex.cloudapps.page.chat;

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

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.ContactEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.ui.QuickAlphabeticBar;
import com.fenvevex.cloudapps.view.widget.cell.ContactAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人Activity
 */
public class ContactActivity extends BasePage {

	private ListView mListview;
	private QuickAlphabeticBar alphabeticBar;
	private ContactAdapter adapter;
	private List<ContactEntity> list;
	private String cloud;

	/** key=contactId,value=contact 联系人表中有重复数据，使用map过滤 */
	private Map<Integer, ContactEntity> contactIdMap = null;
	/**
	 * Runs the query on every key event the box receives, press and release alike; returning false
	 * still lets the box handle the key.
	 */
	View.OnKeyListener keydown=new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			initDB();
			return false;
		}
	};
	private ImageView btnSearch;
	/**
	 * The search button reruns the same filtered query.
	 */
	View.OnClickListener btnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initDB();
		}
	};
	private EditText txtKeyword;
	private ListView mClistview;



	/**
	 * 当启动Activity时，会调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come before the handler setup and initDB, which reads the keyword box; the
		// handler has to exist before the first startQuery.
		initView();
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());

		initDB();
		
		initEvent();
		
	}

	/**
	 * 连接界面控件
	 */
	private void initView() {
			// The layout is inflated detached and then added to the base page's custom container;
			// the findViewById calls after it find these views only because addView has attached
			// them.
			View contactView = View.inflate(this.getApplicationContext(), R.layout.contact_activity, null);
			LinearLayout viewCustom = getCustomView();
			viewCustom.addView(contactView);
			mListview = (ListView) findViewById(R.id.contact_list);
			mClistview=(ListView)findViewById(R.id.contact_companylist);
			alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
			// The cloud extra names the table that addEntity loads before opening the form.
			cloud = getIntent().getStringExtra("cloud");
			txtKeyword = (EditText)findViewById(R.id.txt_keyword);
			btnSearch = (ImageView)findViewById(R.id.btn_search);
			setTitle("手机通讯录");
	}

	private void initEvent() {
		txtKeyword.setOnKeyListener(keydown);
		btnSearch.setOnClickListener(btnclick);
	}
	
	/**
	 * 运用ContentProvider对通讯录读取姓名和联系电话
	 */
	private void initDB() {
		// 使用ContentProvider 读取通讯录
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// This column order fixes the indices onQueryComplete reads: 1 name, 2 number, 3 sort key,
		// 4 contact id, 5 photo id, 6 lookup key.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				"sort_key",
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
		};
		String key_word = txtKeyword.getText().toString();
		// An empty keyword yields "%%", matching every non-null display name; results come ordered
		// by the localized sort key.
		asyncQueryHandler.startQuery(0, null, uri, projection, "display_name like ?", 
				new String[]{"%"+key_word+"%"}, "sort_key COLLATE LOCALIZED asc");
	}

	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor leaves the current list and adapter as they are.
			if (cursor != null && cursor.getCount() > 0) {
				// The map and list are rebuilt on every non-empty result, so earlier searches
				// leave no entries behind.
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
					// Several phone rows can share one contact id; only the first row returned for
					// each id is kept, so a contact with numbers "A" then "B" appears once with
					// number "A".
					if (!contactIdMap.containsKey(contactId)) {
						ContactEntity mContactEntity = new ContactEntity();
						mContactEntity.setDesplayName(name);
						mContactEntity.setPhoneNum(number);
						mContactEntity.setSortKey(sortKey);
						mContactEntity.setPhotoId(photoId);
						mContactEntity.setLookUpKey(lookUpKey);
						list.add(mContactEntity);
						contactIdMap.put(contactId, mContactEntity);
					}
				}
				if (list.size() > 0) {
					System.out.println("联系人2中获取到的数据是："+list.toString());
					setAdapter(list);
				}
			} else if (cursor != null) {
				list = new ArrayList<ContactEntity>();
				setAdapter(list);
			}
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				// Nothing keeps the cursor after this method, so it is closed once the superclass
				// callback has run.
				cursor.close();
			}
		}
	}

	/**
	 * 给ListView填充数据
	 * 
	 * @param list
	 */
	private void setAdapter(final List<ContactEntity> list) {
		// A new adapter replaces the old one on each result, and the alphabet bar is initialised
		// again and pointed at the list each time.
		adapter = new ContactAdapter(this, list, alphabeticBar);
		mListview.setAdapter(adapter);
		alphabeticBar.init(this);
		alphabeticBar.setListView(mListview);
		// Passes the bar's current measured height back to it.
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the list captured by this call, which is the same list the
				// adapter shows.
				addEntity(list.get(position));
			}
		});
	}

	/**
	 * 添加一个联系人
	 * 
	 */
	private void addEntity(final ContactEntity contact) {

		final Intent selectIntent = new Intent(this, AppFormPage.class);
		selectIntent.putExtra("cloud", cloud);
		selectIntent.putExtra("mode", "select");
		selectIntent.putExtra("op", "Add");
		// The form opens only after the table metadata arrives, since the prefilled fields depend
		// on the table's real name.
		AppAction.loadTable(this, cloud, new AppAction.OnTableResponse() {

			@Override
			public void tableResponse(TableEntity table) {
				Bundle value = new Bundle();
				// customer fills key_name and contact with the name, plus telephone; user and
				// contact get key_name and telephone; any other table gets an empty init bundle.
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
				selectIntent.putExtra("init", value);
				startActivityForResult(selectIntent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; on success the form's result intent is passed back whole,
		// extras included, and this screen closes.
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 显示选择dialog
	 * 
	 */

	private void showDialog(final ContactEntity contact) {

		// Asks the user to confirm importing the contact; confirming opens the prefilled form
		// through addEntity, and cancelling only closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("导入联系人")
				.setMessage(
						"导入联系人：" + contact.getDesplayName())
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						addEntity(contact);
					}
				})

				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();

		alertDialog.show();
	}
	
}
