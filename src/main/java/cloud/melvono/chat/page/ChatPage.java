/*
 * Drives one chat screen: it reads the conversation id, type and phone number from the launching
 * intent, loads the conversation asynchronously, and only once it arrives builds the title bar,
 * input menu and message list. Text, expression and location messages go through addMessage, which
 * stamps and stores them, and then sendMessage. Media goes through showDialogAndSend and
 * sendNormalFileMessage, which register and upload the file on a shared three-thread pool before
 * sending. Attachment clicks record a pending action in myRequestCode and ask for permissions, and
 * the permission callback built in onCreate dispatches on the result code. Background work reports
 * back through the handler, and list refreshes are skipped until isMessageListInited is set.
 */
package cloud.melvono.chat.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.ChatAction;
import cloud.melvono.action.DbAction;
import cloud.melvono.action.FileAction;
import cloud.melvono.action.chat.ChatData;
import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.chat.R;
import cloud.melvono.chat.entity.EaseEmojicon;
import cloud.melvono.chat.util.EaseCommonUtils;
import cloud.melvono.chat.util.PathUtil;
import cloud.melvono.chat.widget.ChatAttachInput;
import cloud.melvono.chat.widget.ChatInputView;
import cloud.melvono.chat.widget.EaseVideoRecorder;
import cloud.melvono.chat.widget.MessageListView;
import cloud.melvono.chat.widget.VoicePicker;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.FileUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.entity.AURL;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.util.CallPhone;
import cloud.melvono.xui.util.GetPathFromUri4kitkat;
import cloud.melvono.xui.util.ImageUtil;
import cloud.melvono.xui.widget.button.TopButton;
import cloud.melvono.xui.widget.picker.AddressPicker;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.toolbar.TopBar;

import com.kymjs.rxvolley.client.ProgressListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatPage extends BasePage {

	/**
	 * Output file for the camera intent, kept in a field so onActivityResult can find the photo
	 * after the camera returns.
	 */
	protected File cameraFile;
	protected ClipboardManager clipboard;
	
	private ChatInputView inputMenu;

	public ChatEntity chat;
	
	private boolean isMessageListInited;
	/**
	 * itemStrings, itemDrawables and itemIds are parallel arrays read by the same index in
	 * registerExtendMenuItem, so adding a menu entry means adding to all three in the same
	 * position.
	 */
	protected int[] itemStrings = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_file, R.string.attach_location,
	    R.string.attach_video};
	protected int[] itemDrawables = { R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector,
	    R.drawable.ease_chat_file_selector, R.drawable.ease_chat_location_selector, R.drawable.ease_chat_video_selector };
	/**
	 * Menu item ids passed to the extend menu; they are a separate number space from the
	 * REQUEST_CODE values below, which only tag startActivityForResult calls.
	 */
	static final int ITEM_TAKE_PICTURE = 1;
	static final int ITEM_PICTURE = 2;
	static final int ITEM_FILE = 3;
	static final int ITEM_LOCATION = 4;
	static final int ITEM_VIDEO = 5;
	protected static final int REQUEST_CODE_FILE = 1;
	protected static final int REQUEST_CODE_CAMERA = 2;
	protected static final int REQUEST_CODE_LOCAL = 3;
	protected static final int REQUEST_CODE_VIDEO = 4;
	protected int[] itemIds = { ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_FILE, ITEM_LOCATION,
	    ITEM_VIDEO };
	private MessageListView msgListView;
	protected SwipeRefreshLayout swipeRefreshLayout;

	protected InputMethodManager inputManager;
	/**
	 * When set, the next media send removes the last entry of the chat's message list afterwards
	 * and then clears the flag again.
	 */
	public boolean isDelLastMsg = false;
	private String toChatUsername = "";

	/**
	 * Starts as Single and is overwritten by loadChat from the intent's type extra.
	 */
	public ChatEntity.ChatType chatType = ChatEntity.ChatType.Single;
	
	private TopBar topBar;
	protected VoicePicker voiceRecorderView;
	private TopButton groupSetting;
	
	/**
	 * Raw intent extras; type is parsed again with ChatType.valueOf in sendMessage and
	 * showRightBtn, so it must name a ChatType constant.
	 */
	String type;
	public String id;

	private String phone;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ease_fragment_chat);
		
		// Registers this page with the application, and onDestroy unregisters it.
		BaseApplication.self.setChatPage(this);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		phone = getIntent().getStringExtra("phone");
		
		// The views are not built here; loadChat builds them in its callback only when the
		// conversation loads.
		loadChat(type, id);
		SystemUtil.myLog("ChatPage");
		
		// Permission result callback shared by every request on this page: code 21 is the
		// multi-permission request, dispatched on myRequestCode; code 1 is the location request;
		// code 10 is the phone call request. When permission is not granted, a dialog page shows
		// the base page's permission text.
		result = new AskPermissionUtil.PermissionCheck() {
			@Override
			public void setComplete(boolean isGrant, int code) {
				SystemUtil.myLog("回调ChatPage");
				if(isGrant){
					switch (code) {
					case 21:
						switch (myRequestCode) {
						case ITEM_TAKE_PICTURE:
							selectPicFromCamera();
							break;

						case ITEM_PICTURE:
							selectPicFromLocal();   // 跳转到系统的图库
							break;
							
						// The video menu item stores 4 in myRequestCode rather than ITEM_VIDEO, so
						// this case is the one that opens the recorder.
						case 4:
							Intent intent = new Intent(ChatPage.this,
									EaseVideoRecorder.class);
							startActivityForResult(intent, REQUEST_CODE_VIDEO);
							break;
						case ITEM_FILE:
							selectFileFromLocal();
							break;

						default:
							break;
						}
						break;
					case 1:
						selectLocationFromLocal();
						break;
					case 10:
						Intent intent;
						try {
							// A SecurityException when starting the call is turned into an alert
							// rather than a crash.
							intent = CallPhone.call(phone);
							startActivity(intent);
						} catch (SecurityException e) {
							alertDialog("请开启电话拨打权限");
						}
						
						break;
					default:
						break;
					}
				}else{
					startActivity(new Intent(
							ChatPage.this, DialogActivity.class).putExtra(
							"title", "权限提醒").putExtra("content", permission));
				}
			}

		};
		ask = new AskPermissionUtil(this, result);
	}

	
	
	/**
	 * ChatType.valueOf throws on a null or unknown type string, so the intent must carry a valid
	 * type. Both branches install the same callback, and initView and setUpView run only when a
	 * non-null chat arrives; on null a toast appears and the page stays without its views.
	 */
	private void loadChat(String type, String id){
		chatType = ChatEntity.ChatType.valueOf(type);
		if(chatType == ChatEntity.ChatType.Single){
			ChatData.LoadChat(ChatEntity.ChatType.Single, id, new ChatData.OnChatLoad(){
				@Override
				public void onLoad(ChatEntity chat) {
					if(chat == null){
						Toast.makeText(ChatPage.this, "会话初始化失败", Toast.LENGTH_SHORT).show();
					}else{
						ChatPage.this.chat = chat;
						initView();
						setUpView();
					}
				}
			});
			
			// When no phone extra was given for a single chat, the user's mobile number is fetched
			// on a plain background thread and written into phone; the call button reads it later.
			if(TextUtils.isEmpty(phone)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						CloudJsonObject userObject = AppAction.LoadEntity(BaseApplication.self, "user", id);
						phone = userObject.optString("mobile");
					}
				}).start();
			}
			
		}else{
			ChatData.LoadChat(ChatEntity.ChatType.Group, id, new ChatData.OnChatLoad(){
				@Override
				public void onLoad(ChatEntity chat) {
					if(chat == null){
						Toast.makeText(ChatPage.this, "会话初始化失败", Toast.LENGTH_SHORT).show();
					}else{
						ChatPage.this.chat = chat;
						initView();
						setUpView();
					}
				}
			});
		}
		
	}
	
	@Override
	public void appNotify() {
		refresh();
	}
	
	@Override
	protected void onDestroy() {
		// Shuts the pool down so no new upload or load-more work starts; tasks already queued
		// still run.
		executorService.shutdown();
		BaseApplication.self.setChatPage(null);
		super.onDestroy();
	}

	/**
	 * Requires chat to be set, since the title comes from its name.
	 */
	protected void initView() {		
		toChatUsername = chat.getChatName();
		
		topBar = (TopBar) findViewById(R.id.top_bar);
		
		topBar.setTitle(toChatUsername);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				hideKeyboard();
				finish();
			}
		});
		
		showRightBtn();
		
		voiceRecorderView = (VoicePicker) findViewById(R.id.voice_recorder);
		msgListView = (MessageListView) findViewById(R.id.message_list);

		// The listener has to exist before registerExtendMenuItem, which hands it to every menu
		// item.
		extendMenuItemClickListener = new MyItemClickListener();
		inputMenu = (ChatInputView) findViewById(R.id.input_menu);
		registerExtendMenuItem();
		inputMenu.init(null);
		inputMenu.setChatInputMenuListener(new ChatInputView.ChatInputMenuListener() {

			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}

			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				long nowTime = System.currentTimeMillis();
				// Throttles the permission request to at most one per 2000 ms: touches at 0 ms and
				// 1500 ms request once, a touch at 2500 ms requests again. myRequestCode is set to
				// -1 so a grant falls through to the default case; the recording itself is always
				// driven by the touch below.
				if (nowTime - originalTime > 2000) {
					originalTime = nowTime;
					myRequestCode = -1;
					String[] permissions = {AskPermissionUtil.PERMISSION_NAME[6], AskPermissionUtil.PERMISSION_NAME[4]};
					ask.requestMultiplePermission(permissions, 21);
				}
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event,
						new VoicePicker.EaseVoiceRecorderCallback() {

							@Override
							public void onVoiceRecordComplete(
									String voiceFilePath, int voiceTimeLength) {
								// A finished recording takes the same path as other media,
								// including the mobile-data size prompt.
								showDialogAndSend(new File(voiceFilePath), voiceTimeLength, MessageEntity.Type.VOICE, "语音");
									
							}
						});
			}

			@Override
			public void onBigExpressionClicked(EaseEmojicon emojicon) {
				sendBigExpressionMessage(emojicon.getName(),
						emojicon.getIdentityCode());
			}

		});

		// The refresh layout comes from the message list, so setRefreshLayoutListener in setUpView
		// depends on initView having run first.
		swipeRefreshLayout = msgListView.getSwipeRefreshLayout();
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
		    R.color.holo_green_light, R.color.holo_orange_light,
		    R.color.holo_red_light);

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		

	}
	
	/**
	 * Order matters: the conversation is marked read, then the list is bound and
	 * isMessageListInited is set, and only then is swipe-to-load attached.
	 */
	protected void setUpView() {
		onConversationInit();
		onMessageListInit();
		setRefreshLayoutListener();
	}

	protected void onConversationInit() {
		chat.markAllMessagesAsRead();
	}

	protected void onMessageListInit() {
		if (chatType == ChatEntity.ChatType.Group) {
			msgListView.setShowUserNick(true);
		}
		msgListView.init(chat, toChatUsername, chatType, null);
		// Touching the list hides the keyboard and the extend menu; returning false lets the list
		// still scroll.
		msgListView.getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				inputMenu.hideExtendMenuContainer();
				return false;
			}
		});

		// From here on refresh, refreshSelectLast and refreshSeekTo reach the list; before this
		// they do nothing.
		isMessageListInited = true;
	}

	protected void setRefreshLayoutListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The load-more task runs as a plain Runnable on the pool, not as a started
				// thread.
				executorService.submit(new LoadMoreMessageThread());
			}
		});
	}

	protected void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// Without a focused view there is no window token to hide the keyboard from, so
			// nothing is done.
			if (getCurrentFocus() != null)
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
				    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void registerExtendMenuItem() {
		for (int i = 0; i < itemStrings.length; i++) {
			inputMenu.registerExtendMenuItem(itemStrings[i], itemDrawables[i], itemIds[i], extendMenuItemClickListener);
		}
	}

	/**
	 * Shared three-thread pool for file uploads and load-more tasks.
	 */
	public ExecutorService executorService = Executors.newFixedThreadPool(3);

	protected MyItemClickListener extendMenuItemClickListener;
	/**
	 * The message is added and stored through addMessage before it is handed to sendMessage, so it
	 * shows in the list in progress state before the send finishes.
	 */
	public void sendTextMessage(String content) {
		MessageEntity message = MessageEntity.createTxtSendMessage(content);
		addMessage(message);
		sendMessage(message);	
	}

	protected void sendBigExpressionMessage(String name, String identityCode) {
		MessageEntity message = EaseCommonUtils.createExpressionMessage(name,
		    identityCode);
		addMessage(message);
		sendMessage(message);
	}

	/**
	 * 发送普通类型文件
	 * 
	 * @param path
	 */
	public void sendNormalFileMessage(String path, int videoLength, MessageEntity.Type type) {
		MessageEntity message = null;
		// An image must decode to a Bitmap and then be compressed by ImageUtil.comp; if either
		// step yields null a toast is shown and nothing is added. Voice and video carry their
		// length in videoLength, and a type outside these four leaves message null so nothing
		// happens.
		if (type == MessageEntity.Type.IMAGE) {
			Bitmap image = BitmapFactory.decodeFile(path);
			if (image == null) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
		    String imgPath = ImageUtil.comp(path, image);
		    if(imgPath == null){
		    	Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
		    }
		    message = MessageEntity.createImageSendMessage(imgPath, "");
		} else if (type == MessageEntity.Type.VOICE) {
			message = MessageEntity.createVoiceSendMessage(path, videoLength, "");
		} else if (type == MessageEntity.Type.FILE) {
			message = MessageEntity.createFileSendMessage(path, "");
		} else if (type == MessageEntity.Type.VIDEO) {
			message = MessageEntity.createVideoSendMessage(path, "", videoLength);
		}
		if (message != null) {
			// The message is listed first and uploaded afterwards, so its progress and state
			// change in place.
			addMessage(message);
			FormFile file = new FormFile(message.getPath());
			final MessageEntity finalMessage = message;
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					// Upload sequence on the pool: register the file, and only on an id of 200
					// take key_name as the message URL and file key, upload with progress, and
					// call sendMessage when the upload also answers 200. Any other answer marks
					// the message FAIL and stores it.
					CloudJsonObject ret = sendFileInfo(path);
					if (ret.getInt("id") == 200) {
						finalMessage.setUrl(ret.getJSONObject("params").getString("key_name"));
						file.setKeyName(finalMessage.getUrl());
						FileAction.UploadFile(ChatPage.this, file, new ProgressListener() {
							@Override
					    	public void onProgress(long transferredBytes, long totalSize) {
								// Progress is a whole percentage: 512 of 2048 bytes gives
								// 100*512/2048 = 25.
								Long percent = 100*transferredBytes/totalSize;
								finalMessage.setProgress(percent.intValue());
							}
						},new HttpRequest.OnHttpResponse() {
							@Override
							public void httpResponse(CloudJsonObject response) {
								if(response.getInt("id") == 200){
									sendMessage(finalMessage);
								}else{
									finalMessage.setState(MessageEntity.State.FAIL);
									upDateMsg(finalMessage);
								}
							}
						});
					}else{
						finalMessage.setState(MessageEntity.State.FAIL);
						upDateMsg(finalMessage);
					}
					
				}
			});
		}
	}

	/**
	 * Persists the changed message state and scrolls the list to the last item.
	 */
	private void upDateMsg(MessageEntity message){
		DbAction.updateMsg(message);
		refreshSelectLast();
	}
	
	/**
	 * Registers the file under the instant_message category; the caller reads id and
	 * params.key_name from the reply.
	 */
	protected CloudJsonObject sendFileInfo(String filePath) {
		CloudJsonObject ret = FileAction.AddFile(this, "instant_message" ,new File(filePath));
		Log.d("FileAction addFile", ret.toString());
		return ret;
	}
	
	
	public void sendMessage(MessageEntity message) {
		if (message == null) {
			return;
		}
		// The list refreshes right after queuing the send and again in onSend when the send
		// completes.
		ChatAction.SendMsg(chat, message, new ChatAction.SendCallBack() {
			
			@Override
			public void onSend() {
				refreshSelectLast();
				// After a send, the user or group id and chatType are restored from the intent values.
				if (ChatEntity.ChatType.valueOf(type) == ChatEntity.ChatType.Group) chat.setGroupId(id); else chat.setUserId(id);
				chatType = ChatEntity.ChatType.valueOf(type);
			}
		});
		
		refreshSelectLast();
	}

	/**
	 * Stamps the outgoing message as SEND in PROGRESS state, addresses it by group id or user id
	 * depending on chatType, and timestamps it. It is then added to the chat, shown, and saved
	 * together with the updated chat.
	 */
	public void addMessage(MessageEntity message) {
		message.setState(MessageEntity.State.PROGRESS);
		message.setDirect(MessageEntity.Direct.SEND);
		if (chatType == ChatEntity.ChatType.Group) {
			message.setGroupId(chat.getGroupId());
		}else{
			message.setUserId(chat.getUserId());
		}
		message.setSendTime(System.currentTimeMillis());
		chat.addSendMessage(message);
		refreshSelectLast();
		DbAction.saveMessage(message);
		DbAction.UpdateChat(chat);
	}

	/**
	 * These three refresh methods also stop the pull-to-refresh spinner, so the spinner ends with
	 * whichever refresh follows a load.
	 */
	public void refreshSelectLast() {
		if (isMessageListInited) {
			msgListView.refreshSelectLast();
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public void refresh() {
		if (isMessageListInited) {
			msgListView.refresh();
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public void refreshSeekTo(int position) {
		if (isMessageListInited) {
			msgListView.refreshSeekTo(position);
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Posts code 2 so the read marking and list refresh run on the handler's thread instead of the
	 * caller's.
	 */
	public void notifyDataChange() {
		android.os.Message msg = new android.os.Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Each attachment item records its pending action in myRequestCode and asks for its permission
	 * set under code 21; location asks for single permission 1 instead. The actual picker opens
	 * only from the permission callback in onCreate.
	 */
	class MyItemClickListener implements ChatAttachInput.EaseChatExtendMenuItemClickListener {

		@Override
		public void onClick(int itemId, View view) {
			switch (itemId) {
			case ITEM_TAKE_PICTURE: // 拍照
				myRequestCode = ITEM_TAKE_PICTURE;
				String[] permissions = {AskPermissionUtil.PERMISSION_NAME[5], AskPermissionUtil.PERMISSION_NAME[4]};
				ask.requestMultiplePermission(permissions, 21);
				break;
			case ITEM_PICTURE: // 相册（图片）
				myRequestCode = ITEM_PICTURE;
				permissions = new String[]{AskPermissionUtil.PERMISSION_NAME[3], AskPermissionUtil.PERMISSION_NAME[4]};
				ask.requestMultiplePermission(permissions, 21);
				break;
			case ITEM_FILE: // 文件
				myRequestCode = ITEM_FILE;
				permissions = new String[]{AskPermissionUtil.PERMISSION_NAME[3], AskPermissionUtil.PERMISSION_NAME[4]};
				ask.requestMultiplePermission(permissions, 21);
				break;
			case ITEM_LOCATION:
				ask.requestSinglePermission(1);
				break;
			case ITEM_VIDEO: // 视频
				myRequestCode = 4;
				permissions = new String[]{AskPermissionUtil.PERMISSION_NAME[5],AskPermissionUtil.PERMISSION_NAME[6],AskPermissionUtil.PERMISSION_NAME[3],
						AskPermissionUtil.PERMISSION_NAME[4]};
		        ask.requestMultiplePermission(permissions, 21);
				
				break;
			}
		}
		
	}

	/**
	 * Pending attachment action read by the code 21 permission callback; -1 means none.
	 */
	private int myRequestCode = -1;
	/**
	 * Time of the last voice permission request, used for the 2000 ms throttle.
	 */
	private long originalTime = 0;

	/**
	 * Created while the page is constructed, so it handles messages on the thread that built the
	 * page. Codes: 1 refresh, 2 mark read and jump to last, 3 seek to arg1, -1 no more messages, 4
	 * toast the text in obj.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				refresh();
				break;
			case 2:
				chat.markAllMessagesAsRead();
				refreshSelectLast();
				break;
			case 3:
				refreshSeekTo(msg.arg1);
				break;
			case -1:
				swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getApplication(), "没有更多数据 ", Toast.LENGTH_SHORT)
				    .show();
				break;
			case 4:
				Toast.makeText(getApplication(), msg.obj.toString(),
				    Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};

	/**
	 * Loads up to 20 older messages: with 20 messages loaded it asks for 40, and if the count
	 * becomes 35 it posts code 3 with arg1 = 35 - 20 - 1 = 14. No growth, or isNoMore, posts -1,
	 * which stops the spinner and shows a toast.
	 */
	public class LoadMoreMessageThread extends Thread {
		@Override
		public void run() {
			if (chat.isNoMore()) {
				android.os.Message msg = new android.os.Message();
				msg.what = -1;
				handler.sendMessage(msg);
				return;
			}
			int oldcount = chat.getAllMsgCount();

			// 获取更多messages，每次加载20条
			chat.messageLoadMore(oldcount + 20);
			int newcount = chat.getAllMsgCount();
			
			if ((newcount - oldcount)>0) {
				android.os.Message msg = new android.os.Message();
				msg.what = 3;
				msg.arg1 = newcount - oldcount -1;
				handler.sendMessage(msg);
			} else {
				android.os.Message msg = new android.os.Message();
				msg.what = -1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 从图库获取图片
	 */
	protected void sendPicByUri(Uri selectedImage) {
		// Resolves the picked image to a file path through the DATA column; when no cursor comes
		// back, the URI path is used directly and must exist. A null or "null" column value ends
		// silently.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		File file = null ;
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
			    
				return;
			}
			file = new File(picturePath);	
		} else {
			file = new File(selectedImage.getPath());
			if(!file.exists()){
				return;
			}
		}
		showDialogAndSend(file, 0, MessageEntity.Type.IMAGE, "图片");
		
	}
	
	/**
	 * send file
	 * 
	 * @param uri
	 */
	protected void sendFileByUri(Uri uri){
		// Refuses files it cannot resolve, files that do not exist and files over 4 * 1024 * 1024
		// = 4,194,304 bytes, each with a toast; a 5 MB file is rejected.
		String filePath = GetPathFromUri4kitkat.getPath(this, uri);
		File file = null;
		if(filePath == null){
			Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		file = new File(filePath);
		if(file == null || !file.exists()){
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		if(file.length() > 4 * 1024 * 1024){
			Toast.makeText(this, "文件太大", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogAndSend(file, 0, MessageEntity.Type.FILE, "文件");
	}

	/**
	 * capture new image
	 */
	protected void selectPicFromCamera() {
		// The camera output is written under the external image path, so external storage must be
		// present.
		if (!EaseCommonUtils.isSdcardExist()) {
			Toast.makeText(this, R.string.sd_card_does_not_exist,
			    Toast.LENGTH_SHORT).show();
			return;
		}

		// File name is the current time in milliseconds plus .jpg, and its parent directories are
		// created before the camera is started.
		cameraFile = new File(PathUtil.getInstance().getImagePath() + File.separator
		    + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		try{
		startActivityForResult(
		    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
		        MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
		    REQUEST_CODE_CAMERA);
		}catch(SecurityException e){
			alertDialog("请开启相机权限");
		}
	}

	/**
	 * 选择图库图片
	 */
	protected void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image GET_CONTENT request is used; from 19 on the gallery is
		// picked from external media images.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
			    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	/**
	 * select file
	 */
	protected void selectFileFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// If no app can handle the chooser, a toast asks for a file manager.
			startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 选择位置
	 */
	public void selectLocationFromLocal(){
		// The picker's value becomes the location and its text the description of the message.
		AddressPicker picker = new AddressPicker(this, false);
		picker.setOnPicker(new BasePicker.OnPicker() {
			@Override
			public void picker(String text, String value) {
				MessageEntity msg = MessageEntity.createLocationSendMessage(value, text);
				addMessage(msg);
				sendMessage(msg);
			}
		});
		picker.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; each request code leads to the matching sender,
		// and every media branch goes through showDialogAndSend.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists())
					showDialogAndSend(cameraFile, 0, MessageEntity.Type.IMAGE, "照片");     
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}else if (requestCode == REQUEST_CODE_FILE) { // 发送文件
				if(data != null){
					Uri uri = data.getData();
					if(uri != null){
						sendFileByUri(uri);
					}
				}
			} else if (requestCode == REQUEST_CODE_VIDEO) {
				if (data != null) {
					// The recorder page returns videoPath and videoLength extras; an empty or
					// missing path sends nothing.
					String videoPath = data.getStringExtra("videoPath");
					int videoLength = data.getIntExtra("videoLength", 0);
					// 视频拍摄完成后发送
					if (videoPath != null && !"".equals(videoPath)) {
						File file = new File(videoPath);
						showDialogAndSend(file, videoLength, MessageEntity.Type.VIDEO, "视频");
					}
				}

			}
		}
	}

	/**
	 * Called again on every successful reload, so an earlier button is hidden and a new one is
	 * added each time. Group chats get a settings button that opens the group page for id; single
	 * chats get a call button that confirms and then requests permission code 10, which places the
	 * call in onCreate's callback.
	 */
	private void showRightBtn(){
		if(groupSetting != null){
			groupSetting.setVisibility(View.GONE);
		}
			groupSetting = new TopButton(this);
			groupSetting.setVisibility(View.VISIBLE);

		if (ChatEntity.ChatType.valueOf(type) == ChatEntity.ChatType.Group) {
			groupSetting.setIcon(R.drawable.icon_setting);
			groupSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AURL aurl = new AURL(ChatPage.this, "群设置", CloudUtil.BasePath(ChatPage.this) + "/advance/uc/groupchat/name_groups.jsp?groupID=" + id);
					aurl.click(ChatPage.this);
				}
			});
		} else {
			groupSetting.setIcon(R.drawable.icon_call);
			groupSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(TextUtils.isEmpty(phone)){
						Toast.makeText(ChatPage.this, "电话号码为空", Toast.LENGTH_LONG).show();
					}else{
					new AlertDialog.Builder(ChatPage.this)
							.setMessage(
									LocaleUtil.TransWord(
											ChatPage.this,
											"DIALOG_SETTING_HOTLINE", "确定要拨打电话：" + phone))
							.setPositiveButton(
									LocaleUtil.TransWord(ChatPage.this, "YES",
											"确定"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											ask.requestSinglePermission(10);
										}
									})
							.setNegativeButton(
									LocaleUtil.TransWord(ChatPage.this, "NO",
											"取消"), null).show();
					}
				}
			});
		}
		topBar.addButton(groupSetting);
	}
	
	/**
	 * Both are fetched again on every showDialogAndSend call.
	 */
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	/**
	 * 移动网络下要发送的文件大于1M时，提示用户是否继续发送
	 */
	public void showDialogAndSend(final File file, final int length, final MessageEntity.Type msgType, String notice){
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		networkInfo = connectivityManager.getActiveNetworkInfo();
		// The prompt applies only on a mobile connection and for non-image files over 1,048,576
		// bytes. When no network is active, networkInfo is null and the file is sent directly.
		if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE  &&  file.length()>1024*1024 && msgType != MessageEntity.Type.IMAGE)  
		{  
			if(msgType != MessageEntity.Type.IMAGE){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("当前为数据流量状态下，" + notice + "大小为：" + FileUtil.formatFileSize(file.length(), false) + "，是否确认发送？"); 
		        builder.setTitle("发送提示"); 
		        builder.setNegativeButton("取消", null);  
		        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
		          public void onClick(DialogInterface dialog, int which) {   
		                sendNormalFileMessage(file.getAbsolutePath(), length, msgType);
		                // The removal runs after the new message has been added, so it takes
		                // whatever is last in the list at that moment; on this path it waits for
		                // the user's confirmation.
		                if(isDelLastMsg){
		                	chat.getMessageList().remove(chat.getMessageList().size()-1);
							refresh();
							isDelLastMsg = false;
		                }
		                dialog.dismiss(); 
		          }  
		        });  
		        builder.create().show();  
			}
		}else{  
	        sendNormalFileMessage(file.getAbsolutePath(), length, msgType);  
	        if(isDelLastMsg){
            	chat.getMessageList().remove(chat.getMessageList().size()-1);
				refresh();
				isDelLastMsg = false;
            }
	    }  
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because getIntent otherwise keeps returning the first intent. The
		// extras are read again and loadChat rebuilds the views for the new conversation.
		setIntent(intent);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		phone = getIntent().getStringExtra("phone");
		loadChat(type, id);
	}
	
	
	
}
