/*
 * SQLite helpers over the im_message, im_user and im_chat tables, all using the database from
 * BaseApplication.self.getDb(). Message and chat rows are found by user_id for single chats and by
 * group_id for group chats. SaveChat inserts a chat only when GetChatId finds none and then reads
 * back its generated id; UpdateChat and DelChat match on that id, so a chat must carry it first.
 * Values are passed as bound arguments rather than joined into the SQL.
 */
package cloud.melvono.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.api.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DbAction {

    //加载消息列表
    public static List<MessageEntity> ListMessage(ChatEntity.ChatType type, String cid, int pageSize) {
        List<MessageEntity> messageList = new ArrayList<>();
        SQLiteDatabase db = BaseApplication.self.getDb();
        Cursor cursor;

        if (type == ChatEntity.ChatType.Single) {
            // The inner query takes the newest pageSize rows and the outer one re-sorts them
            // oldest first. With pageSize 20 and 50 matching rows, the 20 latest come back in time
            // order. Single chats also require group_id to be null, so that user's group messages
            // are left out.
            cursor = db.rawQuery("select * from(select * from im_message where user_id =? and group_id isnull order by send_time desc limit ? offset 0) order by send_time", new String[]{cid, pageSize + ""});
        } else {
            cursor = db.rawQuery("select * from(select * from im_message where group_id =? order by send_time desc limit ? offset 0) order by send_time", new String[]{cid, pageSize + ""});
        }

        while (cursor.moveToNext()) {
            MessageEntity msg = new MessageEntity();
            msg.setMsgId(cursor.getString(cursor.getColumnIndex("id")));
            msg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            msg.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            msg.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            msg.setDirect(cursor.getString(cursor.getColumnIndex("direct")));
            msg.setState(cursor.getString(cursor.getColumnIndex("state")));
            msg.setType(cursor.getString(cursor.getColumnIndex("type")));
            msg.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));

            msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
            msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msg.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            msg.setLength(cursor.getInt(cursor.getColumnIndex("length")));

            msg.setParams(cursor.getString(cursor.getColumnIndex("params")));

            // A row still in PROGRESS is returned as FAIL; only the in-memory copy changes, the
            // stored state stays PROGRESS.
            if (msg.getState() == MessageEntity.State.PROGRESS)
                msg.setState(MessageEntity.State.FAIL);

            messageList.add(msg);
        }
        cursor.close();

        return messageList;
    }

    public static void saveMessage(MessageEntity msg) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        // Params are stored as the JSON from getJsonParams, and ListMessage reads them back
        // through setParams(String).
        db.execSQL("insert into im_message (id, user_id, group_id, unread,  send_time, direct, state, type, content, size, length, url, path, params) values (?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?)", new Object[]{msg.getMsgId(), msg.getUserId(), msg.getGroupId(), msg.getUnread(), msg.getSendTime(), msg.getDirect(), msg.getState(), msg.getType(), msg.getContent(), msg.getSize(), msg.getLength(), msg.getUrl(), msg.getPath(), msg.getJsonParams()});
    }

    public static void saveUser(ChatEntity chat) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        db.execSQL("replace into im_user (user_id, chat_name, face_image) values (?, ?, ?)", new Object[]{chat.getUserId(), chat.getChatName(), chat.getFaceImage()});
    }

    public static ChatEntity getUser(String userId) {
        // A ChatEntity is always returned, with a fresh random id. If no row matches, its user
        // fields stay unset; if several match, the last row's values win.
        ChatEntity chat = new ChatEntity(UUID.randomUUID().toString());
        SQLiteDatabase db = BaseApplication.self.getDb();
        Cursor cursor = db.rawQuery("select * from im_user where user_id = ?", new String[]{userId});
        while (cursor.moveToNext()) {
            chat.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            chat.setChatName(cursor.getString(cursor.getColumnIndex("chat_name")));
            chat.setFaceImage(cursor.getString(cursor.getColumnIndex("face_image")));
        }
        cursor.close();
        return chat;
    }

    public static void updateMessage(MessageEntity msg) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        db.execSQL("update im_message set state=? where id=?", new Object[]{msg.getState(), msg.getMsgId()});
    }

    /**
     * Like updateMessage, but also stores the url. updateDownloadState below stores the local path
     * instead.
     */
    public static void updateMsg(MessageEntity msg) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        db.execSQL("update im_message set state=?,url=? where id=?", new Object[]{msg.getState(), msg.getUrl(), msg.getMsgId()});
    }

    public static void updateDownloadState(MessageEntity msg) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        db.execSQL("update im_message set state=?,path=? where id=?", new Object[]{msg.getState(), msg.getPath(), msg.getMsgId()});
    }

    public static void updateMessagesUnread(ChatEntity.ChatType type, String cid) {
        SQLiteDatabase db = BaseApplication.self.getDb();

        if (type == ChatEntity.ChatType.Single) {
            // Single chats match on user_id alone, with no group_id test, so rows that also carry
            // a group id are updated too.
            db.execSQL("update im_message set unread = 2 where user_id=?", new Object[]{cid});
        } else {
            db.execSQL("update im_message set unread = 2 where group_id=?", new Object[]{cid});
        }

    }

    /**
     * Matches rows the same way as updateMessagesUnread: user_id for single chats, group_id
     * otherwise.
     */
    public static void delMessage(ChatEntity chat) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        if (chat.getChatType() == ChatEntity.ChatType.Single) {
            db.execSQL("delete from im_message where user_id=?", new Object[]{chat.getUserId()});
        } else {
            db.execSQL("delete from im_message where group_id=?", new Object[]{chat.getGroupId()});
        }
    }

    public static void delThisMessage(String msgId) {
        SQLiteDatabase database = BaseApplication.self.getDb();
        database.execSQL("delete from im_message where id=?", new String[]{msgId});
    }

    //加载聊天列表
    public static List<ChatEntity> ListChat() {
        List<ChatEntity> chatList = new ArrayList<>();
        SQLiteDatabase db = BaseApplication.self.getDb();
        Cursor cursor = db.rawQuery("select * from im_chat order by last_time desc", new String[]{});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatEntity chat = new ChatEntity(cursor.getString(cursor.getColumnIndex("id")));
                chat.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                chat.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                chat.setChatName(cursor.getString(cursor.getColumnIndex("chat_name")));
                chat.setFaceImage(cursor.getString(cursor.getColumnIndex("face_image")));

                chat.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));

                // Rows whose user or group id is the string "0", or that have no chat name, are
                // left out of the list.
                if (!"0".equals(chat.getUserId()) && !"0".equals(chat.getGroupId()) && chat.getChatName() != null)
                    chatList.add(chat);
            }
            cursor.close();
        }

        return chatList;
    }

    //保存聊天对象
    public static void SaveChat(ChatEntity chat) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        // An existing row is not loaded, so in that case the chat's id is left unchanged.
        if (GetChatId(chat) == null) {
            db.execSQL("insert into im_chat (user_id, group_id, chat_name, unread, face_image, modify_time) values (?,?,?,?,?,?)",
                    new Object[]{chat.getUserId(), chat.getGroupId(), chat.getChatName(), chat.getUnread(), chat.getFaceImage(), System.currentTimeMillis()});

            // The insert returns no id, so the row is queried again by user or group to get it.
            String id = GetChatId(chat);
            chat.setId(id);
        }
    }

    //查询聊天对象是否存在
    public static String GetChatId(ChatEntity chat) {
        String id = null;
        if (chat.getChatType() == ChatEntity.ChatType.Single) {
            id = Value("select id from im_chat where user_id=?", new String[]{chat.getUserId()});
        } else {
            id = Value("select id from im_chat where group_id=?", new String[]{chat.getGroupId()});
        }
        return id;
    }

    public static void UpdateChat(ChatEntity chat) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        // Only unread and face_image are written, and the row is matched by id, so a chat without
        // its id updates nothing.
        db.execSQL("update im_chat set  unread = ? , face_image = ? where id=?", new Object[]{chat.getUnread(), chat.getFaceImage(), chat.getId()});
    }

    public static void DelChat(ChatEntity chat) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        // The chat row is removed first, then its messages by user or group id through delMessage.
        db.execSQL("delete from im_chat where id=?", new Object[]{chat.getId()});
        delMessage(chat);
    }

    /**
     * Returns column 0 of the last row read, or null when the query has no rows.
     */
    public static String Value(String sql, String[] args) {
        SQLiteDatabase db = BaseApplication.self.getDb();
        Cursor cursor = db.rawQuery(sql, args);
        String value = null;
        while (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

}
