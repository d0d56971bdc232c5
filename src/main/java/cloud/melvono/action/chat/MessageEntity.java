/*
 * Holds one chat message's data: ids, direction, type, state, text or local file details, and a
 * map of extra string parameters. The static create methods build outgoing messages of one type
 * each and return null when a required local file does not exist. Parameters move to and from JSON
 * through CloudJsonObject. The string overloads of setDirect, setType and setState turn enum names
 * into values, and each handles unknown names in its own way.
 */
package cloud.melvono.action.chat;

import cloud.melvono.entity.CloudJsonObject;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 消息的实体类
 */
public class MessageEntity {

    /**
     * Each new instance gets a random UUID as its id, and setMsgId replaces it.
     */
    private String msgId = UUID.randomUUID().toString();
    private String userId;
    private String groupId;
    private Direct direct;
    private Type type;
    private String content;
    private String url;
    private String path;
    private int progress = 0;
    private int unread;
    /**
     * Extra key-value pairs; getParams returns this same map, so changes made by the caller change
     * the message.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private OnMessageSend messageStatusCallback;
    /**
     * getTimestamp reads this as milliseconds since the epoch, since it passes it to new
     * Date(long).
     */
    private long sendTime;
    /**
     * Byte count taken from File.length() by the file-based create methods; it stays 0 for text
     * and location messages.
     */
    private long size = 0;
    /**
     * Duration supplied by the caller of the voice and video create methods; it stays 0 otherwise.
     */
    private long length = 0;
    private State state;

    public MessageEntity() {
    }

    public MessageEntity(Type contentType) {
        this.type = contentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Copies every entry into a new JSON object and returns its text, so an empty map gives an
     * object with no keys.
     */
    public String getJsonParams() {
        CloudJsonObject jsonobject = new CloudJsonObject();
        for (Map.Entry<String, String> item : params.entrySet()) {
            jsonobject.put(item.getKey(), item.getValue());
        }
        return jsonobject.toString();
    }

    /**
     * If parsing yields null, the overload below ignores it and the map stays as it was.
     */
    public void setParams(String params) {
        setParams(CloudJsonObject.Parse(params));
    }

    /**
     * Merges into the existing map: a key in the JSON overwrites the entry of the same name, and
     * keys absent from the JSON are kept.
     */
    public void setParams(CloudJsonObject jsono) {
        if (jsono != null) {
            Iterator<String> iterator = jsono.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                putParam(key, jsono.getString(key));
            }
        }
    }

    /**
     * A null key is dropped without notice, but a null value is stored, because HashMap accepts
     * it.
     */
    public void putParam(String key, String value) {
        if (key != null) {
            this.params.put(key, value);
        }
    }

    /**
     * An empty string gives null rather than a message, and sendMsg must not be null because
     * length() is called on it.
     */
    public static MessageEntity createTxtSendMessage(String sendMsg) {
        MessageEntity msg = null;
        if (sendMsg.length() > 0) {
            msg = MessageEntity.createSendMessage(Type.TEXT);
            msg.setContent(sendMsg);
        }
        return msg;
    }

    /**
     * 创建一条语音消息
     *
     * @param filePath
     *            本地的音频文件路径
     * @param length
     *            音频文件的时长
     */
    public static MessageEntity createVoiceSendMessage(String filePath, long length, String keyName) {
        File file = new File(filePath);
        // When the file is missing the method returns null, so callers must check the result
        // before sending.
        if (!file.exists()) {
            return null;
        }
        MessageEntity voice = MessageEntity.createSendMessage(Type.VOICE);
        voice.setPath(filePath);
        voice.setLength(length);
        // The size is taken once, at creation, and is not updated if the file changes later.
        voice.setSize(file.length());
        return voice;
    }

    /**
     * 创建一条图片消息
     *
     * @param imagePath
     *            图片的本地路径
     */
    public static MessageEntity createImageSendMessage(String imagePath, String keyName) {
        File file = new File(imagePath);
        if (!file.exists()) {
            return null;
        }
        MessageEntity image = MessageEntity.createSendMessage(Type.IMAGE);
        image.setPath(imagePath);
        image.setSize(file.length());
        return image;
    }

    /**
     * 创建一条位置消息
     */
    public static MessageEntity createLocationSendMessage(String latlng, String address) {
        // No file check is made here; the address text becomes the content and the coordinate
        // string is stored under the "location" param.
        MessageEntity msg = MessageEntity.createSendMessage(Type.LOCATION);
        msg.setContent(address);
        msg.putParam("location", latlng);
        return msg;
    }

    /**
     * 创建一条视频消息
     *
     * @param videoPath
     *            视频文件的本地路径
     * @param videoLength
     *            视频文件的时长
     */
    public static MessageEntity createVideoSendMessage(String videoPath, String thumbPath, int videoLength) {
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return null;
        }
        MessageEntity video = MessageEntity.createSendMessage(Type.VIDEO);
        // The content is only the file's name, e.g. "/sdcard/a.mp4" gives "a.mp4".
        video.setContent(videoFile.getName());
        video.setPath(videoPath);
        video.setSize(videoFile.length());
        video.setLength(videoLength);
        return video;
    }

    /**
     * 创建一条文件类型的消息
     *
     * @param filePath
     *            文件的本地路径
     */
    public static MessageEntity createFileSendMessage(String filePath, String keyName) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        MessageEntity message = MessageEntity.createSendMessage(Type.FILE);
        // As for video, the content is the bare file name and the full path is kept separately.
        message.setContent(file.getName());
        message.setPath(filePath);
        message.setSize(file.length());
        return message;
    }

    /**
     * 创建一条消息
     *
     * @param type
     *            消息的类型
     * @return 消息的Message
     */
    private static MessageEntity createSendMessage(Type type) {
        // Only the type is set; direct, state, userId and groupId stay null until the caller sets
        // them.
        return new MessageEntity(type);
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Type {
        TEXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, URL, EXPRESSION
    }

    /**
     * Status callbacks for sending; this class only stores the listener and never calls it.
     */
    public interface OnMessageSend {
        public void onSuccess();

        public void onProgress(int progress, String status);

        public void onError(int responseCode, String errorMsg);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Direct getDirect() {
        return direct;
    }

    public void setDirect(Direct direct) {
        this.direct = direct;
    }

    /**
     * An unknown or null name throws inside valueOf, the exception is swallowed, and the previous
     * direct is kept.
     */
    public void setDirect(String direct) {
        try {
            this.direct = Direct.valueOf(direct);
        } catch (Exception err) {
        }
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Unlike setDirect and setState, an unknown name falls back to TEXT, e.g. "AUDIO" gives
     * Type.TEXT.
     */
    public void setType(String type) {
        try {
            this.type = Type.valueOf(type);
        } catch (Exception err) {
            this.type = Type.TEXT;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public OnMessageSend getMessageStatusCallback() {
        return messageStatusCallback;
    }

    public void setMessageStatusCallback(OnMessageSend messageStatusCallback) {
        this.messageStatusCallback = messageStatusCallback;
    }


    public long getSendTime() {
        return sendTime;
    }

    public Date getTimestamp() {
        return new Date(sendTime);
    }

    public void setSendTime(long time) {
        sendTime = time;
    }

    public enum State {
        SUCCESS, FAIL, PROGRESS, CREATE
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * As with setDirect, an unknown name leaves the current state unchanged.
     */
    public void setState(String state) {
        try {
            this.state = State.valueOf(state);
        } catch (Exception err) {
        }
    }

    public State getState() {
        return state;
    }


}
