/*
 * Shows the device's phone contacts in two expandable lists, switched by a two-way chooser, and
 * lets the user pick one to prefill a new record form. onCreate wires the views, starts a
 * background load of a server contact list, and runs an asynchronous ContactsContract query
 * filtered by the keyword box; the key listener and search button rerun that query.
 * onQueryComplete collapses the rows to one entry per contact id and hands the result to
 * setAdapter, which fills both lists and binds the letter bar. A child click in the person list
 * leads to addEntity, which loads table metadata before opening the form; a successful form result
 * is passed back to the caller and this screen finishes.
 */
package com.fenvevex.cloudapps.page.chat;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.entity.ContactEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.ui.AssortView;
import com.fenvevex.cloudapps.view.ui.ChooseView;
import com.fenvevex.cloudapps.view.widget.cell.PinyinAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人Activity
 */
public class CommunicationActivity extends BasePage implements
		ChooseView.OnSelectedListener {

	/**
	 * Called by the chooser set up in initEvent; after each call exactly one list is visible, left
	 * showing the company list and right the person list.
	 */
	@Override
	public void onSelected(boolean isLeft) {
		if(isLeft){//左边
			mCompanyView.setVisibility(View.VISIBLE);
			mPersonView.setVisibility(View.GONE);
		}else{//右边
			mCompanyView.setVisibility(View.GONE);
			mPersonView.setVisibility(View.VISIBLE);
		}
	}

	private ExpandableListView mCompanyView;
	
	private ExpandableListView mPersonView;

	private AssortView assortView;

	private List<ContactEntity> mData;
	String url;
	

	/** key=contactId,value=contact 联系人表中有重复数据，使用map过滤 */
	private Map<Integer, ContactEntity> contactIdMap = null;
	
	CloudJsonObject jsonobj=null;
	private String cloud;
	/**
	 * Fires on every key event the keyword box receives, so one key press sends a query for the
	 * press and another for the release; returning false lets the box still handle the key itself.
	 */
	View.OnKeyListener keydown=new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			initDB();
			return false;
		}
	};
	
	/**
	 * 根据输入框输入值的改变来过滤搜索
	 */
	private ImageView btnSearch;
	
	/**
	 * The search button reruns the same filtered query as the key listener.
	 */
	View.OnClickListener btnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initDB();
		}
	};
	
	private EditText txtKeyword;
	private ChooseView mChoose;
	
	CloudJsonObject page=null;
	private List<CommonEntity> entityList = new ArrayList<CommonEntity>();

	private RelativeLayout waitingbar;

	/**
	 * 当启动Activity时，会调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView has to run first because every later step reads the views it looks up, and the
		// query handler must exist before initDB calls startQuery on it.
		initView();
		startLoadCompanyUser();
		// Created on the main thread, so its onQueryComplete callbacks also run there and can
		// touch views directly.
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());

		initDB();
		initEvent();
		initCompanyData();
		setListener();
	}

	/**
	 * Shows the waiting bar, fetches the server contact list on a new thread into jsonobj, then
	 * posts back to the bar's UI thread to hide it, since views may only be changed from that
	 * thread.
	 */
	private void startLoadCompanyUser(){
		waitingbar.setVisibility(View.VISIBLE);
		new Thread(new Runnable(){

			@Override
			public void run() { 	
				 jsonobj=CloudUtil.getJSONObject(CommunicationActivity.this, "op=List&cloud=user[contact]");
				waitingbar.post(new Runnable() {
					@Override
					public void run() {
						waitingbar.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Only the person list gets a child-click handler here; returning true marks the click as
	 * consumed.
	 */
	private void setListener() {
		mPersonView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				System.out.println("wobeidianjiele");
				// The children of PinyinAdapter are the ContactEntity objects built in
				// onQueryComplete.
				ContactEntity contact = (ContactEntity) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				addEntity(contact);
				return true;
			}
		});
	}

	/**
	 * 连接界面控件
	 */
	private void initView() {
		setContentView(R.layout.communication_activity);

		mPersonView = (ExpandableListView) findViewById(R.id.person_elist);
		mCompanyView = (ExpandableListView) findViewById(R.id.company_elist);
		assortView = (AssortView) findViewById(R.id.assort);
			
		
		// The cloud extra names the table that addEntity and initCompanyData load; it is read
		// once, when the views are set up.
		cloud = getIntent().getStringExtra("cloud");
		
		txtKeyword = (EditText)findViewById(R.id.txt_keyword);
		btnSearch = (ImageView)findViewById(R.id.btn_search);
		waitingbar=(RelativeLayout)findViewById(R.id.prg_waiting);
		
		mChoose = (ChooseView) findViewById(R.id.comm_choose);
	}

	private void initEvent() {
		txtKeyword.setOnKeyListener(keydown);
		btnSearch.setOnClickListener(btnclick);
		mChoose.setOnSelectedListener(this);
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
		// With an empty keyword the argument becomes "%%", which matches every non-null display
		// name; rows arrive ordered by the localized sort key, with token 0 and a null cookie
		// passed through.
		asyncQueryHandler.startQuery(0, null, uri, projection, "display_name like ?", 
				new String[]{"%"+key_word+"%"}, "sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * 加载公司联系人
	 */
	private void initCompanyData() {
		// Once the table metadata for cloud is loaded, requests page 1 (10 rows, empty keyword) of
		// the server contact list, binds its rows into entityList, then prints the whole list once
		// per entity.
		AppAction.loadTable(this, cloud, new AppAction.OnTableResponse() {

			@Override
			public void tableResponse(TableEntity table) {
				url = "op=Page&_right=auto&cloud=user[contact]&&&key_word=&page=1&rows=10";
				page = CloudUtil.getJSONObject(CommunicationActivity.this, url);
				CloudUtil.BindPage(table, page.getJSONArray("rows"), entityList);
				for (int x = 0; x < entityList.size(); x++) {
					CommonEntity entity = entityList.get(x);
					System.out.println("数据是：" + entityList.toString());
				}
			}
		});
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor leaves mData, contactIdMap and both adapters as they were, so
			// a search with no match keeps the previous results on screen.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactEntity>();
				mData = new ArrayList<ContactEntity>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// Each phone number is its own row, so a contact with two numbers yields two
					// rows with the same contact id; only the first row returned is kept. For
					// example rows (id 7, "A") then (id 7, "B") give one entry with number "A".
					if (!contactIdMap.containsKey(contactId)) {
						ContactEntity mContactEntity = new ContactEntity();
						mContactEntity.setDesplayName(name);
						mContactEntity.setPhoneNum(number);
						mContactEntity.setSortKey(sortKey);
						mContactEntity.setPhotoId(photoId);
						mContactEntity.setLookUpKey(lookUpKey);
						mData.add(mContactEntity);
						contactIdMap.put(contactId, mContactEntity);
					}
				}
				if (mData.size() > 0) {
					setAdapter(mData);
				}
			}
			// Nothing here holds the cursor after this method, so it is closed once the superclass
			// callback has run.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 给ListView填充数据
	 * 
	 * @param list
	 */
	private void setAdapter(List<ContactEntity> list) {
		
		// The company list gets true as the third argument and the person list false; both are
		// built from the same contacts, since mData is the list passed in.
		PinyinAdapter companyAdapter = new PinyinAdapter(this, list, true);
		mCompanyView.setAdapter(companyAdapter);
		// touchIndex runs for the company adapter first and the person adapter last, so the letter
		// bar ends up bound to the person adapter.
		touchIndex(companyAdapter);
		
		PinyinAdapter pesonAdapter = new PinyinAdapter(this, mData, false);
		mPersonView.setAdapter(pesonAdapter);
		touchIndex(pesonAdapter);

	}

	/**
	 * Expands every group of the list that shows this adapter. It also binds the letter bar to this adapter,
	 * replacing any earlier listener, so the adapter passed last decides the jump targets.
	 */
	private void touchIndex(final PinyinAdapter adapter) {
		//展开
		int length = adapter.getGroupCount();
		// Picks the list by adapter identity: setAdapter installs each adapter on its list before
		// calling here, so the company adapter matches mCompanyView and any other goes to
		// mPersonView.
		ExpandableListView listView = adapter == mCompanyView.getExpandableListAdapter() ? mCompanyView : mPersonView;
		// Every group is expanded so all contacts under each letter show without tapping the
		// headers.
		for(int i=0;i<length;i++){
			listView.expandGroup(i);
		}
			
		// 当点击字母表中的字母时的处理
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			/** 弹出的显示框 */
			PopupWindow popupWindow;
			/** 用来填充弹出框的View */
			View layoutView = LayoutInflater.from(CommunicationActivity.this)
					.inflate(R.layout.communication_dialog, null);
			/** 显示框中的内容 */
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			@Override
			public void onTouchAssortListener(String str) {
				// Looks up the letter's group position in the adapter's index; -1 means no group
				// for that letter, so the list does not move.
				int position = adapter.getAssort().getHashList()
						.indexOfKey(str);
				if (position != -1) {
					// The jump always scrolls the person list, whichever list is visible.
					mPersonView.setSelectedGroup(position);
				}

				// The popup is a 180 by 180 pixel window created on the first touch and centred
				// over the whole window; later touches while it is open only change its text.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					/** popupWindow没有被创建的时候，创建popupWindow */
					popupWindow = new PopupWindow(layoutView, 180, 180, false);
					popupWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				// Releasing the finger dismisses the popup and clears the reference, so the next
				// touch creates and shows a new one.
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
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
		// The form opens only after the table metadata arrives, because the prefilled fields
		// depend on the table's real name.
		AppAction.loadTable(this, cloud, new AppAction.OnTableResponse() {

			@Override
			public void tableResponse(TableEntity table) {
				Bundle value = new Bundle();
				// For customer the name fills both key_name and contact; user and contact tables
				// get key_name and telephone; any other table name gets an empty init bundle.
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
		// Any request code is accepted; a cancelled or empty result keeps this screen open.
		if (resultCode == RESULT_OK && data != null) {
			// Only the data URI of the form's result is passed back; the new intent carries none
			// of the result's extras.
			Intent intent = new Intent(null, data.getData());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Created in onCreate before the first query; it is the only route by which contact rows reach
	 * the lists.
	 */
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	
}
