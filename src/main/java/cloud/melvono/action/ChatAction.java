/*
 * Fetches new messages from the "MS" server into local storage, and posts outgoing messages to the
 * same server. LoadMsg runs the request and ReadMsg together on an AsyncTask background thread, so
 * the per-row user lookup and every database write happen off the UI thread; only the raw response
 * is handed to the caller, on the main thread. ReadMsg turns each returned row into a received
 * message, caches the sender in im_user, attaches the message to a single or group chat and stores
 * both through DbAction. SendMsg builds form fields with LoadParams, and its callback marks the
 * message SUCCESS or FAIL and stores that state.
 */
package cloud.melvono.action;

import android.os.AsyncTask;

import cloud.melvono.action.chat.ChatData;
import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.ServerEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ChatAction {
    public static void LoadMsg(final HttpRequest.OnHttpResponse response) {
        ServerEntity server = CloudUtil.BasePath(BaseApplication.self, "MS");
        final String path = String.format("op=LoadMsg&_type=json");
        final String url = server.getUrl() + "api.do?" + path;
        new AsyncTask<HttpRequest.OnHttpResponse, Void, CloudJsonObject>() {
            @Override
            protected CloudJsonObject doInBackground(HttpRequest.OnHttpResponse... params) {
                // This Send overload returns the response directly, so it blocks here on the
                // worker thread. ReadMsg runs before onPostExecute, so the stored chats and
                // messages already include this batch when the caller's httpResponse fires.
                CloudJsonObject msgs = HttpRequest.Send(BaseApplication.self, url, null);

                ReadMsg(msgs);

                return msgs;
            }

            @Override
            protected void onPostExecute(CloudJsonObject result) {
                response.httpResponse(result);
            }
        }.execute(response);
    }

    private static void ReadMsg(CloudJsonObject msgs) {
        // Only a response whose id is 200 is processed; any other id returns without touching the
        // database.
        if (msgs.getInt("id") == 200) {
            CloudJsonArray rows = msgs.getJSONArray("rows");

            if (rows != null && rows.length() > 0) {
                for (int i = 0; i < rows.length(); i++) {
                    CloudJsonObject object = rows.getJSONObject(i);

                    MessageEntity msg = new MessageEntity();
                    msg.setDirect(MessageEntity.Direct.RECEIVE);
                    msg.setMsgId(object.getString("id"));
                    msg.setType(object.getString("type"));
                    // FILE and VIDEO rows start in CREATE; every other type is marked SUCCESS at
                    // once.
                    if (msg.getType() == MessageEntity.Type.FILE || msg.getType() == MessageEntity.Type.VIDEO)
                        msg.setState(MessageEntity.State.CREATE);
                    else
                        msg.setState(MessageEntity.State.SUCCESS);

                    msg.setContent(object.getString("content"));
                    msg.setUrl(object.getString("url"));
                    msg.setLength(object.getInteger("length", 0));
                    msg.setSize(object.getInteger("size", 0));
                    // The send time is this device's arrival time, not a server value, and
                    // ListMessage orders by it.
                    msg.setSendTime(System.currentTimeMillis());
                    // Unread starts at 1; DbAction.updateMessagesUnread later sets it to 2 for a
                    // whole chat.
                    msg.setUnread(1);

                    //LBS
                    msg.putParam("location", object.getString("location"));

                    String userId = object.getString("from_entity");
                    String groupId = object.getString("group_entity");

                    msg.setUserId(userId);
                    msg.setGroupId(groupId);

                    //加载用户信息,并更新
                    CloudJsonObject userObject = AppAction.LoadEntity(BaseApplication.self, "user", userId);
                    // saveUser writes only the user id, name and face image, so this random id is
                    // never stored.
                    UUID uuid = UUID.randomUUID();
                    ChatEntity chatEntity = new ChatEntity(uuid.toString());
                    chatEntity.setUserId(userId);
                    chatEntity.setChatName(userObject.getString("key_name"));
                    chatEntity.setFaceImage(userObject.getString("face_image"));
                    DbAction.saveUser(chatEntity);


                    //更新聊天对象
                    ChatEntity chat;
                    // A non-null to_entity makes this a single chat keyed by the sender, with name
                    // and face refreshed from the user record; otherwise the chat is keyed by
                    // group_entity.
                    if (object.getString("to_entity") != null) {
                        chat = ChatData.LoadChat(ChatEntity.ChatType.Single, userId);
                        chat.setChatName(userObject.getString("key_name"));
                        chat.setFaceImage(userObject.getString("face_image"));
                        msg.setUserId(userId);
                    } else {
                        chat = ChatData.LoadChat(ChatEntity.ChatType.Group, groupId);
                        msg.setGroupId(groupId);
                    }
                    chat.addRecvMessage(msg);
                    //保存消息（在新会话从库里读出消息之后，免得这条出现两次）
                    DbAction.saveMessage(msg);
                    // UpdateChat writes only unread and face_image, so the name set above stays in
                    // memory unless stored elsewhere.
                    DbAction.UpdateChat(chat);
                }
            }
        }
    }

    //读取参数
    private static Map<String, String> LoadParams(MessageEntity message) {
        // Null user, group, url or content values are still put into the map. Length and size are
        // added only when positive, so a 0 size is not sent.
        Map<String, String> params = new HashMap<>();
        params.put("type", message.getType().toString());
        params.put("to", message.getUserId());
        params.put("group", message.getGroupId());
        params.put("url", message.getUrl());
        params.put("content", message.getContent());

        if (message.getLength() > 0L)
            params.put("length", String.valueOf(message.getLength()));
        if (message.getSize() > 0L)
            params.put("size", String.valueOf(message.getSize()));

        // Custom params are copied last, so a key such as location replaces any base field of the
        // same name.
        for (String key : message.getParams().keySet()) {
            params.put(key, message.getParams().get(key));
        }

        return params;
    }

    //发送消息回调
    public interface SendCallBack {
        void onSend();
    }

    public static void SendMsg(final ChatEntity chat, final MessageEntity message, final SendCallBack sendCallBack) {
        // The time is kept on the message only; LoadParams does not send it.
        message.setSendTime(System.currentTimeMillis());

        Map<String, String> params = LoadParams(message);

        ServerEntity server = CloudUtil.BasePath(BaseApplication.self, "MS");
        final String path = String.format("op=SendMsg&_type=json");
        final String url = server.getUrl() + "api.do?" + path;

        HttpRequest.Send(BaseApplication.self, url, params, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject response) {
                // Any id other than 200 counts as a failed send.
                if (response.getInt("id") == 200) {
                    message.setState(MessageEntity.State.SUCCESS);
                } else {
                    message.setState(MessageEntity.State.FAIL);
                }

                // The callback runs before updateMessage, so a listener sees the new state in
                // memory before it is written to the database.
                if (sendCallBack != null)
                    sendCallBack.onSend();

                DbAction.updateMessage(message);
            }
        });
    }

}
