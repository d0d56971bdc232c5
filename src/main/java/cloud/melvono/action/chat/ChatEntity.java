package cloud.melvono.action.chat;

import android.text.TextUtils;
import android.view.View;

import cloud.melvono.action.DbAction;

import java.util.Comparator;
import java.util.List;

public class ChatEntity {

    private String id;
    private ChatType chatType;
    private String chatName;
    private List<MessageEntity> messageList;
    private String userId;
    private String groupId;
    private String faceImage;
    private View iconView;
    private int unread = 0;
    private boolean noMore = false;

    public ChatEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            chatType = ChatType.Single;
            this.userId = userId;
            getMessageList();
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            chatType = ChatType.Group;
            this.groupId = groupId;
            getMessageList();
        }
    }

    public void setGroupId1(String groupId) {
        this.groupId = groupId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public List<MessageEntity> getMessageList() {
        if (messageList == null) {
            if (chatType == ChatType.Single) {
                messageList = DbAction.ListMessage(chatType, userId, 20);
            } else {
                messageList = DbAction.ListMessage(chatType, groupId, 20);
            }
        }
        return messageList;
    }

    public void markAllMessagesAsRead(){
        for(MessageEntity msg : messageList){
            msg.setUnread(2);
        }
        unread = 0;
        DbAction.UpdateChat(this);
        DbAction.updateMessagesUnread(chatType, chatType == ChatType.Single ? userId : groupId);
    }

    public void addRecvMessage(MessageEntity msg) {
        unread++;
        messageList.add(msg);
    }

    public void addSendMessage(MessageEntity msg) {
        messageList.add(msg);
    }

    public void messageLoadMore(int pageSize) {
        messageList.clear();
        List<MessageEntity> dbMessages;
        if (chatType == ChatType.Single) {
            dbMessages = DbAction.ListMessage(chatType, userId, pageSize);
        } else {
            dbMessages = DbAction.ListMessage(chatType, groupId, pageSize);
        }
        if (dbMessages.size() < pageSize) {
            noMore = true;
        }
        messageList.addAll(dbMessages);
    }

    public int getAllMsgCount() {
        return messageList.size();
    }

    public String getLastMessage() {
        String content = "";
        if (messageList == null || messageList.size() == 0) {
            content = "[未联系]";
        } else {
            MessageEntity msg = messageList.get(messageList.size() - 1);
            switch (msg.getType()) {
                case TEXT:
                    content = msg.getContent();
                    break;
                case IMAGE:
                    content = "[图片]";
                    break;
                case VOICE:
                    content = "[语音]";
                    break;
                case VIDEO:
                    content = "[视频]";
                    break;
                case FILE:
                    content = "[文件]";
                    break;
                case URL:
                    content = "[链接]";
                    break;
                case LOCATION:
                    content = "[位置]";
                    break;
                default:
                    content = "[未知消息]";
                    break;
            }
        }
        return content;
    }

    public long getLastTime() {
        long sendTime = 0;
        if (messageList != null && messageList.size() != 0) {
            MessageEntity msg = messageList.get(messageList.size() - 1);
            sendTime = msg.getSendTime();
        }
        return sendTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    Comparator comp = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 == null || obj2 == null) {
                return -1;
            }
            MessageEntity item1 = (MessageEntity) obj1;
            MessageEntity item2 = (MessageEntity) obj2;
            if (item1.getSendTime() <= 0) {
                return 1;
            } else if (item2.getSendTime() <= 0) {
                return -1;
            } else {
                long p1Date = item1.getSendTime();
                long p2Date = item2.getSendTime();
                return Long.compare(p1Date, p2Date);
            }
        }
    };

    public enum ChatType {
        Single, Group
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public View getIconView() {
        return iconView;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }
}
