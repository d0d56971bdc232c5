package cloud.melvono.chat.widget.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.chat.page.ChatPage;
import cloud.melvono.chat.widget.chatcell.BaseChatCell;
import cloud.melvono.chat.widget.chatcell.EaseCustomChatRowProvider;
import cloud.melvono.chat.widget.chatcell.FileChatCell;
import cloud.melvono.chat.widget.chatcell.ImageChatCell;
import cloud.melvono.chat.widget.chatcell.LocationChatCell;
import cloud.melvono.chat.widget.chatcell.TextChatCell;
import cloud.melvono.chat.widget.chatcell.UrlChatCell;
import cloud.melvono.chat.widget.chatcell.VideoChatCell;
import cloud.melvono.chat.widget.chatcell.VoiceChatCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理类
 */
public class MessageAdapter extends BaseAdapter {
	private static final String TAG = "msg";

	// reference to conversation object
	private ChatEntity chat = null;
	private ChatPage context;

	// 消息类型: 发送还是接收
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
	private static final int MESSAGE_TYPE_SENT_CMD = 12;
	private static final int MESSAGE_TYPE_RECV_CMD = 13;
	private static final int MESSAGE_TYPE_SENT_EXPRESSION = 14;
	private static final int MESSAGE_TYPE_RECV_EXPRESSION = 15;

	private ListView listView;
	private String toChatUsername;
	private List<String> imageList = new ArrayList<String>();
	private List<String> msgIdList = new ArrayList<String>();

	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;

	private boolean showAvatar;
	private boolean showUserNick;
	private Drawable myBubbleBg;
	private Drawable otherBuddleBg;
	private EaseCustomChatRowProvider customRowProvider;

	/**
	 * 消息更新/自动滚动到最后一行/滚动到对应位置
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				// 置为已读，让会话未读消息数量为0
				chat.markAllMessagesAsRead();
				notifyDataSetChanged();
				break;

			case HANDLER_MESSAGE_SELECT_LAST:
				if (chat.getMessageList().size() > 0) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.requestFocusFromTouch();
							listView.setSelection(chat.getMessageList().size() - 1);
						}
					});

				}
				break;

			case HANDLER_MESSAGE_SEEK_TO:
				int position = message.arg1;
				listView.setSelection(position);
				break;
			default:
				break;
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * 构造函数中获取和聊天消息相关的内容
	 * 
	 * @param context
	 * @param chat
	 * @param username
	 * @param listView
	 */
	public MessageAdapter(ChatPage context, ChatEntity chat, String username, ListView listView) {
		this.context = context;
		this.listView = listView;
		this.toChatUsername = username;
		this.chat = chat;

		// 获取图片消息列表相关的内容，用户显示大图
		List<MessageEntity> messageList = chat.getMessageList();
		for (int i = 0; i < messageList.size(); i++) {
			if(messageList.get(i).getType() == MessageEntity.Type.IMAGE){
				//获取图片类型的消息
				msgIdList.add(messageList.get(i).getMsgId());
				if (TextUtils.isEmpty(messageList.get(i).getPath())) {// 本地内容为空才取url
					imageList.add(messageList.get(i).getUrl());
				} else {
					imageList.add(messageList.get(i).getPath());
				}
			}
		}
	}

	/**
	 * 将消息置为已读并刷新列表
	 */
	public void refresh() {
		if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			return;
		}
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
		handler.sendMessage(msg);
	}

	/**
	 * 刷新页面并滚动到最后一行
	 */
	public void refreshSelectLast() {
		handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
		handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
		handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
		handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
	}

	/**
	 * 刷新页面并滚动到对应位置
	 * 
	 * @param position
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	public MessageEntity getItem(int position) {
		return chat.getMessageList().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return chat.getMessageList().size();
	}

	/**
	 * 获取item类型数
	 */
	@Override
	public int getViewTypeCount() {
		return customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0 ? 16 + customRowProvider.getCustomChatRowTypeCount()
				: 16;
	}

	/**
	 * 获取item类型
	 */
	@Override
	public int getItemViewType(int position) {
		MessageEntity message = getItem(position);
		if (message == null) {
			return -1;
		}
		if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
			return customRowProvider.getCustomChatRowType(message) + 13;
		}

		if (message.getType() == MessageEntity.Type.TEXT) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		}

		if (message.getType() == MessageEntity.Type.URL) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_CMD : MESSAGE_TYPE_SENT_CMD;
		}

		if (message.getType() == MessageEntity.Type.IMAGE) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
		}
		if (message.getType() == MessageEntity.Type.LOCATION) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
		}

		if (message.getType() == MessageEntity.Type.VOICE) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
		}
		if (message.getType() == MessageEntity.Type.VIDEO) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
		}
		if (message.getType() == MessageEntity.Type.FILE) {
			return message.getDirect() == MessageEntity.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
		} else {
			return -1;// invalid
		}
	}

	/**
	 * 创建消息行
	 * 
	 * @param position
	 * @return
	 */
	protected BaseChatCell createChatRow(ChatPage cxt, ChatEntity chat, MessageEntity message, int position) {
		BaseChatCell chatRow = null;
		if (customRowProvider != null && customRowProvider.getCustomChatRow(message, position, this) != null) {
			chatRow = customRowProvider.getCustomChatRow(message, position, this);
		} else {
			switch (message.getType()) {
			// 根据消息type显示item
			case TEXT:
				chatRow = new TextChatCell(cxt, chat, this);
				break;
			case URL:
				chatRow = new UrlChatCell(cxt, chat, this);
				break;
			case LOCATION:
				chatRow = new LocationChatCell(cxt, chat, this);
				break;
			case FILE:
				chatRow = new FileChatCell(cxt, chat, this);
				break;
			case IMAGE:
				chatRow = new ImageChatCell(cxt, chat, this);
				break;
			case VOICE:
				chatRow = new VoiceChatCell(cxt, chat, this);
				break;
			case VIDEO:
				chatRow = new VideoChatCell(cxt, chat, this);
				break;
			default:
				break;
			}
		}
		return chatRow;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageEntity message = getItem(position);
		if (convertView == null) {
			// 根据消息的发送/接收设置不同的view
			convertView = createChatRow(context, chat, message, position);
		}
		((BaseChatCell) convertView).setUpView(message, imageList, msgIdList, position);
		return convertView;
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	public void setShowUserNick(boolean showUserNick) {
		this.showUserNick = showUserNick;
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	public void setMyBubbleBg(Drawable myBubbleBg) {
		this.myBubbleBg = myBubbleBg;
	}

	public void setOtherBuddleBg(Drawable otherBuddleBg) {
		this.otherBuddleBg = otherBuddleBg;
	}

	public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
		customRowProvider = rowProvider;
	}
}
