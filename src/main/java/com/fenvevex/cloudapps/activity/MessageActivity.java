/*
 * Shows the user's chat sessions, newest first, with a search box that filters them by sender
 * name. onCreate builds the session list from MessageUtil.ListChat(), binds it, and starts a
 * HistoryThread that loads history and each session's messages off the main thread. When that
 * thread finishes it posts what == 2 to the handler, which sorts the list again and rebinds it on
 * the main thread. Typing in the search box swaps in an adapter over search_list, and the item
 * click handler reads from whichever list the current adapter shows.
 */
package com.fenvevex.cloudapps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.base.BaseActivity;
import com.fenvevex.cloudapps.bean.ChatEntity;
import com.fenvevex.cloudapps.bean.TableEntity;
import com.fenvevex.cloudapps.uitl.LocaleUtil;
import com.fenvevex.cloudapps.uitl.MessageUtil;
import com.fenvevex.cloudapps.view.ChatActivity;
import com.fenvevex.cloudapps.view.adapter.SessionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {
	private SessionAdapter adapter;
	private SessionAdapter search_adapter;
	private MyApplication app;
	private String cloud;
	private ListView recordList;
	ImageView btnContact;
	Map<Integer, ChatEntity> chatList;
	private TableEntity table;
	private EditText search_item;
	private List<ChatEntity> entityList;
	private List<ChatEntity> search_list = new ArrayList<ChatEntity>();
	private TextView labNoChat;
	private Boolean im_enable;// 是否有IM 能力标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		cloud = getIntent().getStringExtra("cloud");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		app = (MyApplication) getApplicationContext();
		// Registers this activity with the application so other code can reach it; onDestroy sets
		// it back to null.
		app.setMessageView(this);
		SharedPreferences settings = getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		im_enable = settings.getBoolean("im_enable", false);

		btnContact = (ImageView) findViewById(R.id.btn_contact);
		recordList = (ListView) findViewById(R.id.page_list);
		labNoChat = (TextView) findViewById(R.id.lab_nochat);

		search_item = (EditText) findViewById(R.id.editText1);
		// This one list is sorted in place by freshSessionTable, bound by setAdapter and walked by
		// HistoryThread, so all three see the same entries.
		entityList = MessageUtil.ListChat();

		set_eSearch_TextChanged();
		btnContact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, PageListActivity.class);
				intent.putExtra("cloud", "user[contact]");
				intent.putExtra("mode", "action");
				startActivityForResult(intent, 1);
			}
		});
		// The handler has to be assigned before HistoryThread starts below, because the thread
		// posts to it when it finishes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					freshSessionTable();
				}
			}
		};
		setAdapter();
		freshSessionTable();

		new HistoryThread().start();
		InitLocale();
	}

	private void set_eSearch_TextChanged() {
		search_item.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter is rebuilt from scratch on every edit. contains is case-sensitive, so
				// "an" matches "Dan" but not "Anna", and empty text matches every session.
				search_list.clear();

				String name = search_item.getText().toString();

				for (ChatEntity entity : entityList) {
					if (entity.getFromName().contains(name))
						search_list.add(entity);
				}
				if (search_list.size() >= 0) {

					// A new adapter is made for each edit; the click listener set in setAdapter
					// stays on the ListView and compares against search_adapter to choose the
					// list.
					search_adapter = new SessionAdapter(MessageActivity.this, search_list);
					recordList.setAdapter(search_adapter);

				} else {
					setAdapter();

				}

			}
		});
	}

	protected void OnResume() {

		freshSessionTable();
	}

	@Override
	protected void onDestroy() {

		app.setMessageView(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Key code 4 is the Back key: it moves the main view's task to the background instead of
		// closing this screen, and returns true to consume the key.
		if (keyCode == 4) {
			app.mainView.moveTaskToBack(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 刷新聊天界面
	 */
	public void freshSessionTable() {
		// Sorting runs before setAdapter so the rebuilt list shows the new order.
		Collections.sort(entityList, comp); // 用匿名内部类直接补充Comparator接口并且实例化出comp对象。
		if (entityList.size() > 0)
			labNoChat.setVisibility(View.INVISIBLE);
		else
			labNoChat.setVisibility(View.VISIBLE);
		setAdapter();

	}

	/**
	 * Sorts newest first by comparing p2 to p1: fresh times 5 and 9 give 9.compareTo(5) > 0, so 9
	 * comes first. A null time on o1 returns -1 and places o1 ahead.
	 */
	Comparator comp = new Comparator() {
		public int compare(Object o1, Object o2) {
			ChatEntity p1 = (ChatEntity) o1;
			ChatEntity p2 = (ChatEntity) o2;
			return p1.getFreshTime() == null ? -1 : p2.getFreshTime() == null ? 1 : p2.getFreshTime().compareTo(p1.getFreshTime());
		}
	};

	/**
	 * Clearing search_list here means every refresh, including the one after history loads, goes
	 * back to the full list even if search text remains.
	 */
	private void setAdapter() {
		if (search_list.size() > 0)
			search_list.clear();

		adapter = new SessionAdapter(MessageActivity.this, entityList);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				adapter.notifyDataSetChanged();
				// 搜索结果显示时按搜索列表取会话
				List<ChatEntity> list = parent.getAdapter() == search_adapter ? search_list : entityList;
				Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
				intent.putExtra("id", list.get(position).getFromId());
				intent.putExtra("title", list.get(position).getFromName());
				startActivityForResult(intent, 1);
			}
		});
	}

	public void InitLocale() {
		LocaleUtil.TransTextView(this, R.id.acbuwa_list, "CHAT_RECORD");
		LocaleUtil.TransEditViewHint(this, R.id.editText1, "SEARCH");
		LocaleUtil.TransTextView(this, R.id.lab_nochat, "INFORMATION");

	}

	public Handler handler;

	/**
	 * Runs on a worker thread and changes no views itself; the UI is refreshed only through the
	 * handler message.
	 */
	public class HistoryThread extends Thread {

		@Override
		public void run() {
			// 加载历史聊天列表
			MessageUtil.LoadHistoryChat(MessageActivity.this);
			for (ChatEntity chat : entityList) {
				chat.loadMessage(MessageActivity.this);
			}

			Message msg = new Message();

			msg.what = 2;
			handler.sendMessage(msg);
		}

	}

}
