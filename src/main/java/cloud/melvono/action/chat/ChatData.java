package cloud.melvono.action.chat;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.DbAction;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ChatData {

    public static List<ChatEntity> chatList = DbAction.ListChat();

    public static ChatEntity LoadChat(String chatId) {
        ChatEntity chat = null;
        for (ChatEntity item : chatList) {
            if (chatId.equals(item.getId())) {
                return item;
            }
        }
        return chat;
    }

    public static void LoadChat(final ChatEntity.ChatType type, String cid, final OnChatLoad response) {
        for (ChatEntity item : chatList) {
            if (type == ChatEntity.ChatType.Single && item.getChatType() == type && item.getUserId().equals(cid)) {
                response.onLoad(item);
                return;
            }
            if (type == ChatEntity.ChatType.Group && item.getChatType() == type && item.getGroupId().equals(cid)) {
                response.onLoad(item);
                return;
            }
        }
        UUID uuid = UUID.randomUUID();
        final ChatEntity chat = new ChatEntity(uuid.toString());
        if(type == ChatEntity.ChatType.Single){
            AppAction.LoadEntity(BaseApplication.self, "user", cid, new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject os) {
                    chat.setChatName(os.getString("key_name"));
                    chat.setFaceImage(os.getString("face_image"));
                    chat.setUserId(os.getString("id"));
                    chatList.add(chat);
                    DbAction.SaveChat(chat);
                    response.onLoad(chat);
                }
            });
        }else{
            AppAction.LoadEntity(BaseApplication.self, "group", cid, new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject os) {
                    chat.setChatName(os.getString("key_name"));
                    chat.setFaceImage(os.getString("face_image"));
                    chat.setGroupId(os.getString("id"));
                    chatList.add(chat);
                    DbAction.SaveChat(chat);
                    response.onLoad(chat);
                }
            });
        }
    }

    public static ChatEntity LoadChat(ChatEntity.ChatType type, String cid) {
        for (ChatEntity item : chatList) {
            if (type == ChatEntity.ChatType.Single && item.getChatType() == type && item.getUserId().equals(cid)) {
                return item;
            }
            if (type == ChatEntity.ChatType.Group && item.getChatType() == type && item.getGroupId().equals(cid)) {
                return item;
            }
        }
        UUID uuid = UUID.randomUUID();
        ChatEntity chat = new ChatEntity(uuid.toString());
        if(type == ChatEntity.ChatType.Single){
            CloudJsonObject os = AppAction.LoadEntity(BaseApplication.self, "user", cid);
            chat.setChatName(os.getString("key_name"));
            chat.setFaceImage(os.getString("face_image"));
            chat.setUserId(os.getString("id"));
        }else{
            CloudJsonObject os = AppAction.LoadEntity(BaseApplication.self, "group", cid);
            chat.setChatName(os.getString("key_name"));
            chat.setFaceImage(os.getString("face_image"));
            chat.setGroupId(os.getString("id"));
        }
        chatList.add(chat);
        DbAction.SaveChat(chat);
        return chat;
    }

    public interface OnChatLoad {
        void onLoad(ChatEntity chat);
    }

    static Comparator comp = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 == null || obj2 == null) {
                return 1;
            }
            ChatEntity item1 = (ChatEntity) obj1;
            ChatEntity item2 = (ChatEntity) obj2;
            if (item1.getLastTime() <= 0) {
                return -1;
            } else if (item2.getLastTime() <= 0) {
                return 1;
            } else {
                long p1Date = item1.getLastTime();
                long p2Date = item2.getLastTime();
                return Long.compare(p2Date, p1Date);
            }
        }
    };

    public static List<ChatEntity> ListChat() {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(chatList, comp);
        return chatList;
    }

    public static int LoadUnread() {
        int ret = 0;
        if(chatList != null){
            for(int i = 0; i<chatList.size(); i++){
                ret += chatList.get(i).getUnread();
            }
        }
        return ret;
    }
}
