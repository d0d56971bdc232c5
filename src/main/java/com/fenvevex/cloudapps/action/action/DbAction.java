/*
 * Stores and reads chat data in the local SQLite database shared by the app: messages in
 * im_message, the conversation list in im_chat and cached user profiles in im_user. Each method
 * takes the database, and where needed the current account id and company name, from
 * MyApplication.self, so that state must be ready before any call. Message and conversation reads
 * and inserts are scoped to that account and company and do nothing when either is empty. Enum
 * fields are stored as integer codes through EaseCommonUtils, and unread value 2 marks a message
 * as read. Deleting a conversation clears its messages, its list row and the chat manager's copy,
 * in that order.
 */
package com.fenvevex.cloudapps.action.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.im.MessageClient;
import com.im.bean.ChatUser;
import com.im.bean.EMConversation;
import com.im.bean.EMMessage;
import com.im.bean.EMTextMessageBody;
import com.im.util.EaseCommonUtils;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.util.CloudJsonObject;

import java.util.ArrayList;
import java.util.List;

public class DbAction {


    /**
     * 根据会话Id获取消息
     * @param conversationId
     * @param pageSize
     * @return
     */
    public static List<EMMessage> getMessageByConversationId(String conversationId , int pageSize){
        // Stays empty and is returned as is when no account or company is set.
        List<EMMessage> messages = new ArrayList<EMMessage>();
        SQLiteDatabase db = MyApplication.self.getDb();
        String company_name = MyApplication.self.getCompany_name();
        String my_id = MyApplication.self.getMy_id();
        if(!TextUtils.isEmpty(my_id)&&!TextUtils.isEmpty(company_name)) {
            // Newest rows come first and at most pageSize rows are read from offset 0, so pageSize
            // 20 yields the 20 most recent messages of this conversation for the current account
            // and company. The limit is bound as a string because rawQuery only takes string
            // arguments.
            Cursor cursor = db.rawQuery("select  * from im_message where conversation_id =? and my_id=? and company_name=? order by msg_time desc limit ? offset 0", new
                    String[]{conversationId, my_id, company_name, pageSize + ""});
            while (cursor.moveToNext()) {
                EMMessage message = new EMMessage();
                message.setConversationId(conversationId);
                message.setMsgId(cursor.getString(cursor.getColumnIndex("id")));
                message.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                // The sender's display name is kept in the receipt column, as saveMessage writes
                // it.
                message.setUserName(cursor.getString(cursor.getColumnIndex("receipt")));
                message.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                message.setFaceImg(cursor.getString(cursor.getColumnIndex("face_img")));
                message.setMsgTime(cursor.getLong(cursor.getColumnIndex("msg_time")));
                message.setDirect(EaseCommonUtils.getDirect(cursor.getInt(cursor.getColumnIndex("direct"))));
                message.setChatType(EaseCommonUtils.getChatType(cursor.getInt(cursor.getColumnIndex("chat_type"))));
                // A row still stored as in progress is returned as FAIL, so a send whose outcome
                // was never written back shows as failed rather than pending.
                if(EaseCommonUtils.getStatus(cursor.getInt(cursor.getColumnIndex("status"))) == EMMessage.Status.INPROGRESS)//  更新信息状态
                {
                    message.setStatus(EMMessage.Status.FAIL);
                }else{
                    message.setStatus(EaseCommonUtils.getStatus(cursor.getInt(cursor.getColumnIndex("status"))));
                }
                message.setContentType(EaseCommonUtils.getType(cursor.getInt(cursor.getColumnIndex("content_type"))));
                message.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
                // Only text and command messages get a body, because saveMessage stores content
                // only for those two types.
                if(message.getContentType() == EMMessage.Type.TXT||message.getContentType() == EMMessage.Type.CMD){
                    EMTextMessageBody body = new EMTextMessageBody();
                    body.setMessage(cursor.getString(cursor.getColumnIndex("content")));
                    message.setBody(body);
                }
                messages.add(message);
            }
            cursor.close();
        }
        return messages;
    }



    /**
     * 获取会话中未读消息
     * @param conversationId
     * @return
     */
    public static Long getUnreadMessageCount(String conversationId){
        // Matches on conversation_id alone, and counts every row whose unread value is anything
        // other than 2, the value updateMessagesUnread writes.
        SQLiteDatabase db = MyApplication.self.getDb();
        Cursor cursor = db.rawQuery("select  count(id) as count from im_message where conversation_id =? and unread <> 2 ",new String[]{conversationId});
        // A count query always returns one row, so reading column 0 after moveToFirst is valid
        // even when nothing matches, giving 0.
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    /**
     * 保存聊天实体
     * @param message
     */
    public static void saveMessage(EMMessage message){
        SQLiteDatabase db = MyApplication.self.getDb();
        String company_name = MyApplication.self.getCompany_name();
        String my_id = MyApplication.self.getMy_id();
        if(!TextUtils.isEmpty(my_id)&&!TextUtils.isEmpty(company_name)) {
            // Only one-to-one and group chats of type TXT or CMD are written; any other chat or
            // content type is skipped silently.
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                if (message.getContentType() == EMMessage.Type.TXT || message.getContentType() == EMMessage.Type.CMD) {
                    // Direction is stored as 0 for SEND and 1 otherwise, and chat_type as 0 for a
                    // one-to-one chat. The body is cast to EMTextMessageBody, which holds for the
                    // two content types allowed above.
                    db.execSQL("insert into im_message (id, user_id, unread, receipt, face_img, msg_time, conversation_id, direct, chat_type, status, content_type, content,my_id,company_name) values (?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?,?,?)",
                            new Object[]{message.getMsgId(), message.getUserId(), message.getUnread(), message.getUserName(), message.getFaceImg(), message.getMsgTime(), message.getConversationId(), message.getDirect() == EMMessage.Direct.SEND ? 0 : 1, 0, EaseCommonUtils.getStatus(message.getStatus()), EaseCommonUtils.getType(message.getContentType()), ((EMTextMessageBody) message.getBody()).getMessage()
                                    , my_id, company_name});
                }
            } else {
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    if (message.getContentType() == EMMessage.Type.TXT || message.getContentType() == EMMessage.Type.CMD) {
                        // Same insert as the one-to-one case, but it stores group_id and
                        // group_name in place of user_id and sets chat_type to 1.
                        db.execSQL("insert into im_message (id, group_id, unread, group_name, receipt, face_img, msg_time, conversation_id, direct, chat_type, status, content_type, content,my_id,company_name) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?,?,?)",
                                new Object[]{message.getMsgId(), message.getGroupId(), message.getUnread(), message.getGroupName(), message.getUserName(), message.getFaceImg(), message.getMsgTime(), message.getConversationId(), message.getDirect() == EMMessage.Direct.SEND ? 0 : 1, 1, EaseCommonUtils.getStatus(message.getStatus()), EaseCommonUtils.getType(message.getContentType()), ((EMTextMessageBody) message.getBody()).getMessage()
                                        , my_id, company_name});
                    }
                }
            }
        }
    }

    /**
     * 更新聊天实体
     * @param message
     */
    public static void updateMessage(EMMessage message){
        SQLiteDatabase db = MyApplication.self.getDb();
        // Changes only the status column, found by message id; no other field and no account
        // scoping applies.
        db.execSQL("update im_message set status=? where id=?",new Object[]{EaseCommonUtils.getStatus(message.getStatus()),message.getMsgId()});
    }

    /**
     * 更新会话所有消息为已读
     * @param conversationId
     */
    public static void updateMessagesUnread(String conversationId){
        SQLiteDatabase db = MyApplication.self.getDb();
        // Marks every message of the conversation as read by setting unread to 2, which drops them
        // from getUnreadMessageCount.
        db.execSQL("update im_message set unread = 2 where conversation_id=?",new Object[]{conversationId});
    }

    /**
     * 根据会话Id删除消息
     * @param conversationId
     */
    public static void delMessage(String conversationId){
        SQLiteDatabase db = MyApplication.self.getDb();
        db.execSQL("delete from im_message where conversation_id=?",new Object[]{conversationId});
    }

    /**
     * 获取会话列表
     * @return
     */
    public static List<EMConversation> getConversation(){
        List<EMConversation> conversations = new ArrayList<>();
        SQLiteDatabase db = MyApplication.self.getDb();
        String company_name = MyApplication.self.getCompany_name();
        String my_id = MyApplication.self.getMy_id();
        if(!TextUtils.isEmpty(my_id)&&!TextUtils.isEmpty(company_name)) {
            // Conversations come back ordered by last_time, most recent first; an empty list is
            // returned when no account or company is set.
            Cursor cursor = db.rawQuery("select * from im_chat where my_id=? and company_name=? order by last_time desc", new String[]{my_id,company_name});
            while (cursor.moveToNext()) {
                EMConversation conversation = new EMConversation();
                conversation.setId(cursor.getString(cursor.getColumnIndex("id")));
                conversation.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                conversation.setChatName(cursor.getString(cursor.getColumnIndex("chat_name")));
                conversation.setImgPath(cursor.getString(cursor.getColumnIndex("img_path")));
                conversation.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                conversation.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
                conversation.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
                conversation.setConversationType(EaseCommonUtils.getConversationType(cursor.getInt(cursor.getColumnIndex("conversation_type"))));
                conversations.add(conversation);
                // Setting last_time after the add still reaches the listed object, since the list
                // holds the same reference.
                conversation.setLastTime(cursor.getLong(cursor.getColumnIndex("last_time")));
            }
            cursor.close();
        }
        return conversations;
    }

    /**
     * 保存会话列表
     * @param conversation
     */
    public static void saveConversation(EMConversation conversation){
        SQLiteDatabase db = MyApplication.self.getDb();
        String company_name = MyApplication.self.getCompany_name();
        String my_id = MyApplication.self.getMy_id();
        if(!TextUtils.isEmpty(my_id)&&!TextUtils.isEmpty(company_name)) {
            // conversation_type is stored as 0 for a one-to-one chat, with user_id set, and as 1
            // for a group, with group_id set; other types are not saved.
            if (conversation.getConversationType() == EMConversation.EMConversationType.Chat) {
                db.execSQL("insert into im_chat (id, user_id, chat_name, last_message, unread, conversation_type, img_path, last_time,my_id,company_name) values (?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{conversation.getId(), conversation.getUserId(), conversation.getChatName(), conversation.getLastMessage(), conversation.getUnread(), 0, conversation.getImgPath(), conversation.getLastTime(), my_id, company_name});
            } else {
                if (conversation.getConversationType() == EMConversation.EMConversationType.GroupChat) {
                    db.execSQL("insert into im_chat (id, group_id, chat_name, last_message, unread, conversation_type, img_path, last_time,my_id,company_name) values (?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{conversation.getId(), conversation.getGroupId(), conversation.getChatName(), conversation.getLastMessage(), conversation.getUnread(), 1, conversation.getImgPath(), conversation.getLastTime(), my_id, company_name});
                }
            }
        }
    }

    /**
     * 更新会话列表
     * @param conversation
     */
    public static void updateConversation(EMConversation conversation){
        SQLiteDatabase db = MyApplication.self.getDb();
        // Only last message, last time, unread count and image path are refreshed, by conversation
        // id; name, type and ids stay as inserted.
        db.execSQL("update im_chat set last_message=? ,last_time = ?, unread = ? , img_path = ? where id=?",new Object[]{
                conversation.getLastMessage(),
                conversation.getLastTime(),
                conversation.getUnread(),
                conversation.getImgPath(),
                conversation.getId()
        });
    }


    /**
     * 删除聊天列表
     * @param id
     */
    public static void delConversation(String id){
        // Messages go first, then the im_chat row, then the in-memory entry held by the
        // MessageClient chat manager, so no layer keeps data for a conversation the others have
        // dropped.
        delMessage(id);
        SQLiteDatabase db = MyApplication.self.getDb();
        db.execSQL("delete from im_chat where id=?",new Object[]{id});
        MessageClient.getInstance().chatManager().delConversationById(id);
    }

    /**
     * 保存信息
     * @param user
     */
    public static void saveUser(ChatUser user){
        SQLiteDatabase db = MyApplication.self.getDb();
        // The profile is stored as the string form of the user JSON object, which getUserById
        // parses back.
        db.execSQL("insert into im_user (id,user_id,user) values (?,?,?)",new Object[]{user.getId(),user.getUserId(),user.getUser().toString()});
    }

    /**
     * 根据userId 查找 用户
     * @param user_id
     * @return
     */
    public static ChatUser getUserById(String user_id){
        ChatUser user =  null;
        SQLiteDatabase db = MyApplication.self.getDb();
        // Only the first matching row is used; null is returned when no row exists. The id column
        // is not copied back, only user_id and the parsed profile.
        Cursor cursor = db.rawQuery("select * from im_user where user_id =?", new String[]{user_id});
        if(cursor.moveToFirst()){
            user = new ChatUser();
            user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            String users = cursor.getString(cursor.getColumnIndex("user"));
            user.setUser(CloudJsonObject.Parse(users));
        }
        cursor.close();
        return user;
    }



}
