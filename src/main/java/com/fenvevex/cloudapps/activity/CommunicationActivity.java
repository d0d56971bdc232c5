package com.fenvevex.cloudapps.activity;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.adapter.PinyinAdapter;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.bean.ContactEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.view.ui.AssortView;
import com.fenvevex.cloudapps.view.ui.ChooseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationActivity extends BaseActivity implements
		ChooseView.OnSelectedListener {

	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象

	private AssortView assortView;
	private List<ContactEntity> mData;
	private ExpandableListView mPersonView;
	private ExpandableListView mCompanyView;
	private ChooseView mChoose;
	private EditText txtKeyword;
	private ImageView btnSearch;
	private String cloud;
	/**
	 * Maps contact id to the first entity created for it, so that rows for the same contact
	 * collapse into one.
	 */
	private Map<Integer, ContactEntity> contactIdMap = null;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The handler must exist before initDB, which immediately starts a query through it.
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver()); // 初始化异步查询类对象
		initDB();
		initEvent();
		initCompanyData();
	}

	private void initView() {
		setContentView(R.layout.communication_activity);
		mPersonView = (ExpandableListView) findViewById(R.id.person_elist);
		mCompanyView = (ExpandableListView) findViewById(R.id.company_elist);
		assortView = (AssortView) findViewById(R.id.assort);
		cloud = getIntent().getStringExtra("cloud");
		txtKeyword = (EditText) findViewById(R.id.txt_keyword);
		btnSearch = (ImageView) findViewById(R.id.btn_search);
		mChoose = (ChooseView) findViewById(R.id.comm_choose);
	}

	private void initEvent() {
		txtKeyword.setOnKeyListener(keydown);
		btnSearch.setOnClickListener(btnclick);
		mChoose.setOnSelectedListener(this);
	}

	View.OnKeyListener keydown = new View.OnKeyListener() {
		@Override
		public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
			// Re-runs the contact query on every key event. Returning false leaves the key for the
			// EditText to handle normally.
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

	private void initDB() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String keyWord = "sort_key"; // 排序的key
		String[] projection = new String[] { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, keyWord, Phone.CONTACT_ID, Phone.PHOTO_ID,
				Phone.LOOKUP_KEY }; // 查询字段
		// The keyword is wrapped as "%keyword%", so "ab" matches any display name containing "ab".
		// An empty keyword gives "%%", which matches every name.
		String key_word = txtKeyword.getText().toString();
		// 开始异步查询数据
		asyncQueryHandler.startQuery(0, null, uri, projection, "display_name like ?",
				new String[] {"%" + key_word + "%"}, keyWord
				+ " COLLATE LOCALIZED asc");
	}

	CloudJsonObject page = null;
	private List<CommonEntity> entityList = new ArrayList<CommonEntity>();

	private void initCompanyData() {
		TableEntity tableEntity = CloudUtil.LoadTable(this, cloud);
		
		// Requests the first page of 10 rows with an empty keyword.
		url="op=Page&_right=auto&cloud=user[contact]&&&key_word=&page=1&rows=10";
		page = CloudUtil.getJSONObject(this, url);
		
		// BindPage turns the page rows into entities in entityList according to the loaded table
		// definition.
		CloudUtil.BindPage(tableEntity, page.getJSONArray("rows"),
				entityList);
		for (int x = 0; x < entityList.size(); x++) {

			CommonEntity entity = entityList.get(x);

			System.out.println("数据是：" + entityList.toString());

		}
	}

	private void setAdapter(List<ContactEntity> list) {
		// 初始化adapter
		PinyinAdapter pesonAdapter = new PinyinAdapter(this, mData, false);
		mPersonView.setAdapter(pesonAdapter);
		touchIndex(pesonAdapter);

	}

	/**
	 * 展开分组并设置字母索引触摸事件
	 */
	private void touchIndex(final PinyinAdapter adapter) {

		// Every group is expanded so that all contacts are visible under their letters.
		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++) {
			mPersonView.expandGroup(i);
		}
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// 初始化显示指示的view
			View layoutView = LayoutInflater.from(CommunicationActivity.this)
					.inflate(R.layout.communication_dialog, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow;

			@Override
			public void onTouchAssortListener(String str) {
				// The letter is looked up among the adapter's groups; -1 means no group exists for
				// it, and the list is not moved.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					mPersonView.setSelectedGroup(index);
				}

				// The popup is created and centred on the first touch of the index. Later touches
				// only change its letter until the finger is lifted.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, 180, 180, false);
					// 显示在指定位置
					popupWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}

				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Cleared after dismissal so that the next touch creates and shows a fresh popup.
				popupWindow = null;
			}
		});
	}

	private void addEntity(ContactEntity contact) {
		Intent intent = new Intent(this, PageFormActivity.class);
		intent.putExtra("cloud", cloud);
		intent.putExtra("mode", "select");
		intent.putExtra("op", "Add");

		TableEntity table = CloudUtil.LoadTable(this, cloud);

		Bundle value = new Bundle();
		// The prefilled fields depend on the table's real name. customer also fills contact, user
		// and contact fill name and telephone, and any other table gets an empty Bundle.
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
		startActivityForResult(intent, 1);
	}

	/**
	 * 监听回传事件，返回自点击事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && null != data) {
			// The forwarded result carries only the data URI from the form. requestCode is not
			// checked, so any OK result with data closes this screen.
			Intent result = new Intent(null, data.getData());
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor leaves mData and the current adapter unchanged, so the
			// previous results stay on screen.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactEntity>();
				mData = new ArrayList<ContactEntity>();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2); 
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// Rows are in sort order, so a contact with several numbers keeps the first
					// number seen.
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
						mData.add(contact);
						contactIdMap.put(contactId, contact);
					}
				}

				if (mData.size() > 0) {
					setAdapter(mData);
				}

			}
			// The cursor is closed here after the rows have been copied into entities.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onSelected(boolean leftSelected) {
		// The left choice shows the company list and the right choice shows phone contacts; only
		// one is visible at a time.
		if (leftSelected) {
			mCompanyView.setVisibility(View.VISIBLE);
			mPersonView.setVisibility(View.GONE);
		} else {
			mCompanyView.setVisibility(View.GONE);
			mPersonView.setVisibility(View.VISIBLE);
		}
	}

}
