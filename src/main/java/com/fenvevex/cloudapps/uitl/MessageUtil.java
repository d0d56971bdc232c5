package com.fenvevex.cloudapps.uitl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.bean.ChatEntity;
import com.fenvevex.cloudapps.bean.MessageEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息工具类
 */
public class MessageUtil {
	
	/**
	 * 内存聊天列表
	 */
	private static List<ChatEntity> chatList=new ArrayList<ChatEntity>();
	
	/**
	 * 读取聊天记录，包括每个聊天人的相关信息，未读数和一部分历史聊天记录
	 * @param context Context
	 * @param userid Integer
	 * @return ChatEntity
	 */
	public static ChatEntity LoadChat(Context context,Integer userid){
		// The empty in-memory list is the signal to reload from the database, so a user with no
		// stored chats triggers a reload on every call.
		if(chatList.size()==0)
			LoadHistoryChat(context);
		
		ChatEntity chat=null;
		Iterator<ChatEntity> iterator=chatList.iterator();
		while(iterator.hasNext()){
			ChatEntity entity=iterator.next();
			// The Integer is unboxed so the ids are compared by value rather than by object
			// identity.
			if(entity.getFromId()==userid.intValue()){
				chat=entity;
				break;
			}
		}
		
		// Unknown senders are fetched from the server and then cached both in memory and in
		// im_chat, so the lookup runs once per user.
		if(chat==null){
			CloudJsonObject object=CloudUtil.getJSONObject(context, "op=Get&cloud=user&id="+userid);
			// When the server returns nothing this method returns null, and callers must handle
			// that.
			if(object!=null){
				chat=new ChatEntity();
				chat.setFromId(userid);
				chat.setFromName(object.getString("key_name"));
				chat.setDepartment(object.getString("department_entity"));
				chat.setFace(object.getString("face_image"));
				chat.setUnread(0);
				chatList.add(chat);
				SaveChat(context,chat);
			}
		}
		
		
		return chat;
	}
	
	/**
	 * 获取没有读的消息
	 * @return int
	 */
	public static int ChatBadge(){
		// Sums the unread counts held in memory only, so it reads 0 until a load has filled the
		// list.
		int badge=0;
		for(ChatEntity chat:MessageUtil.chatList)
			badge+=chat.getUnread();
		return badge;
	}
	
	/**
	 * 记录聊天信息
	 * @param context Context
	 * @param chat ChatEntity
	 */
	public static void SaveChat(Context context,ChatEntity chat){
		MyApplication myapp = (MyApplication) context.getApplicationContext();
	    SQLiteDatabase database = myapp.getDb();
	    // Each call inserts a new row with no check for an existing userid, so saving the same
	    // chat twice stores it twice.
	    database.execSQL("insert into im_chat ( userid , key_name , unread , department , face , modify_time) values (?, ?, ?, ?, ?, ? )",
	    		new Object[]{chat.getFromId(),chat.getFromName(),
	    		chat.getUnread(),chat.getDepartment(),chat.getFace(),chat.getFreshTime()});
	}
	
	/**
	 * 获取聊天列表
	 * @return List<ChatEntity>
	 */
	public static List<ChatEntity> ListChat(){
		// Returns the live shared list, not a copy, so changes made by callers affect every other
		// user of it.
		return chatList;
	}
	
	/**
	 * 拉取历史记录
	 * @param context Context
	 */
	public static List<ChatEntity> LoadHistoryChat(Context context){
		// Clears the list first so that a reload replaces the cache instead of adding to it.
		chatList.clear();
		
		MyApplication myapp = (MyApplication) context.getApplicationContext();
	    SQLiteDatabase database = myapp.getDb();
	    
	    // Newest chats come first because rows are ordered by modify_time descending.
	    Cursor cursor = database.rawQuery("select * from im_chat order by modify_time desc",new String[0]);
	    while(cursor.moveToNext()){
	    	ChatEntity chat=new ChatEntity();
	    	chat.setFromId(cursor.getInt(cursor.getColumnIndex("userid")));
	    	chat.setFromName(cursor.getString(cursor.getColumnIndex("key_name")));
	    	chat.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
	    	chat.setFace(cursor.getString(cursor.getColumnIndex("face")));
	    	chat.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
	    	// modify_time must be stored as "yyyy-MM-dd HH:mm:ss" to parse back here.
	    	chat.setFreshTime(ConvertUtil.StringToDateTime(cursor.getString(cursor.getColumnIndex("modify_time")),"yyyy-MM-dd HH:mm:ss"));
	    	chatList.add(chat);
	    }
	    cursor.close();
	    
	    // Each chat gets its first page of messages and its unread count only after the cursor is
	    // closed.
	    for(ChatEntity chat:chatList)
	    	ListMessage(context,chat);
	    	
	    
	    return chatList;
	}
	
	/**
	 * 存储消息到数据库
	 * @param context Context
	 * @param msg MessageEntity
	 */
	public static void SaveMessage(Context context,MessageEntity msg){
		MyApplication myapp = (MyApplication) context.getApplicationContext();
	    SQLiteDatabase database = myapp.getDb();
	    
	    database.execSQL("insert into im_message ( sn, type, from_entity, to_entity, read_flag, content, ext, create_time) values (?, ?, ?, ?, ?, ?, ?, ? )",
	    		new Object[]{msg.getSn(),msg.getType(),
	    		msg.getFrom(),msg.getTo(),msg.getReadFlag(),msg.getContent(),msg.getExt(),msg.getCreateTime()});
	}
	
	/**
	 * 设为已读
	 * @param context Context
	 * @param chat ChatEntity
	 */
	public static void ReadMessage(Context context,ChatEntity chat){
		MyApplication myapp = (MyApplication) context.getApplicationContext();
	    SQLiteDatabase database = myapp.getDb();
	    
	    database.execSQL("update im_message set read_flag=1 where from_entity=?",
	    		new Object[]{chat.getFromId()});
	}
	
	
	/**
	 * 拉取指定数目的聊天记录
	 * @param context Context
	 * @param chat ChatEntity
	 */
	public static void ListMessage(Context context,ChatEntity chat){
		MyApplication myapp = (MyApplication) context.getApplicationContext();
	    SQLiteDatabase database = myapp.getDb();	    
	    
	    String where="";
	    // historyId holds the oldest id loaded so far, so each call fetches the next older page of
	    // five messages.
	    if(chat.historyId!=null)
	    	where=" and id<"+chat.historyId;
	    
	    
	    Cursor cursor = database.rawQuery("select  * from im_message where (from_entity=? or to_entity=?)  "+
	    		where+" order by id desc limit 5"
	    		,new String[]{String.valueOf(chat.getFromId()),String.valueOf(chat.getFromId())});
	    
	    int i=0;
	    while(cursor.moveToNext()){
	    	MessageEntity msg=new MessageEntity();
	    	msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
	    	msg.setSn(cursor.getInt(cursor.getColumnIndex("sn")));
	    	msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
	    	msg.setFrom(cursor.getInt(cursor.getColumnIndex("from_entity")));
	    	msg.setTo(cursor.getInt(cursor.getColumnIndex("to_entity")));
	    	msg.setReadFlag(cursor.getInt(cursor.getColumnIndex("read_flag")));
	    	msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
	    	msg.setExt(cursor.getString(cursor.getColumnIndex("ext")));
	    	msg.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
	    	// Rows arrive newest first, so inserting each at index 0 keeps the list in
	    	// oldest-to-newest order.
	    	chat.getMessageList().add(0, msg);
	    	
	    	chat.historyId=msg.getId();
	    	
	    	i++;
	    }
	    cursor.close();
	    
	    
	    // Counts only messages received from this user that are still unread; messages sent to
	    // them are not counted.
	    cursor = database.rawQuery("select  count(*) as unread from im_message where from_entity=? and read_flag=0 "
	    	   		  ,new String[]{String.valueOf(chat.getFromId())});
	    while(cursor.moveToNext())
	    	chat.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
	    
	    
	    
	    // Fewer than five rows means no older page is left, so the chat is marked fully loaded.
	    if(i<5)
	    	chat.setLoadAll(true);
	    cursor.close();
	    
	    // The last element is the newest loaded message, so its time becomes the chat's fresh
	    // time.
	    if(chat.getMessageList().size()>0){
	    	chat.setFreshTime(ConvertUtil.StringToDateTime(((MessageEntity) chat.getMessageList().get(chat.getMessageList().size()-1)).getCreateTime()));
	    }
	}
	
	
	
	/**
	 * 从服务器获取未接收信息
	 * @param context Context
	 */
	public static void LoadUnread(Context context ){
		CloudJsonObject jsonobject=CloudUtil.LoadMsg(context);
		// An id of 200 in the reply means success; any other value skips processing entirely.
		if(jsonobject.getInt("id")==200){
			CloudJsonArray array=jsonobject.getJSONArray("rows");
			if(array!=null && array.length()>0){
				for(int i=0;i<array.length();i++){
					CloudJsonObject object=array.getJSONObject(i);
					MessageEntity msg=new MessageEntity();
					int userid=object.getInt("from_entity");
					msg.setFrom(userid);
					msg.setContent(object.getString("content"));
					msg.setCreateTime(object.getString("create_time"));
					msg.setReadFlag(0); //0:未读，1 已读
					// A null chat here, when the user lookup fails, throws on the next line.
					ChatEntity chat=MessageUtil.LoadChat(context, userid);
					chat.addMessage(context, msg);
					
					MyApplication myapp = (MyApplication) context.getApplicationContext();
					myapp.noticeChat(chat);
					
				}
			}
		}
	}
}
