/*
 * Static helpers for a chat client: checks for the network and external storage, building an
 * expression message and a digest for a message, loading avatars, and overload pairs that turn
 * message and conversation enums into integer codes and back. The only field is a constant log
 * tag, so the methods share no state and can be called in any order.
 */
package com.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.im.bean.EMConversation.EMConversationType;
import com.im.bean.EMMessage;
import com.im.bean.EMMessage.ChatType;
import com.im.bean.EMMessage.Status;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.util.CloudUtil;

import java.util.List;

/**
 * 各种普通函数工具类
 */
public class EaseCommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context gives false instead of an exception.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that case takes the
            // false branch below.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Both checks must pass, because a network can be available but not yet connected.
                return mNetworkInfo.isAvailable()&&mNetworkInfo.isConnected();
            }else{
                return false;
            }
        }

        return false;
    }

    /**
     * check if sdcard exist
     *
     * @return
     */
    public static boolean isSdcardExist() {
        // Only the mounted state counts, so a read-only mount or a missing card both give false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * create expression message
     * @param expressioName
     * @param identityCode
     * @return
     */
    public static EMMessage createExpressionMessage(String expressioName, String identityCode) {
        // The name is put inside brackets and sent as plain text, so "smile" becomes the text
        // "[smile]".
        EMMessage message = EMMessage.createTxtSendMessage("[" + expressioName + "]");
        return message;
    }


    /**
     * get message digest
     *
     * @param message
     * @param context
     * @return
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        // Text messages keep the empty digest. Only file messages get the localized file label,
        // and any other content type also returns "".
        switch (message.getContentType()) {
            case TXT: // 发送文本消息
                break;
            case FILE: //发送文件消息
                digest = getString(context, R.string.file);
                break;
        }

        return digest;
    }

    static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 获取当前activity名字
     *
     * @param context
     * @return
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the task at the top, so index 0 is the foreground
        // task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).topActivity.getClassName();
        else
            return "";
    }

    public static void setUserAvatar(Context mContext, String url, ImageView iv, int def) {

        // Signed with a time key, as other requests are; the password hash stays out of the URL.
        String urlPath = CloudUtil.getSafeUrl(mContext, url);
        // Glide loads the image in the background. The same drawable def shows while the image
        // loads and also when loading fails.
        Glide.with(mContext)
                .load(urlPath)
                .placeholder(def)
                .error(def)
                .crossFade()
                .into(iv);
    }
    
    public static EMConversationType getConversationType(int chatType) {
    	// 0 maps to Chat and 1 to GroupChat. Any other value maps to ChatRoom, so 7 reads as
    	// ChatRoom and the inverse overload writes it back as 2.
    	return chatType == 0 ? EMConversationType.Chat : chatType == 1 ? EMConversationType.GroupChat : EMConversationType.ChatRoom;
    }
    
    public static int getConversationType(EMConversationType conversationType) {
    	return conversationType == EMConversationType.Chat ? 0 : conversationType == EMConversationType.GroupChat ? 1 : 2;
    }
    
    public static EMMessage.ChatType getChatType(int chatType) {
    	// Uses the same 0, 1 and other-value scheme as the conversation type, but for the
    	// message's chat type.
    	return chatType == 0 ? ChatType.Chat : chatType == 1 ? ChatType.GroupChat : ChatType.ChatRoom;
    }
    
    public static int getChatType(EMMessage.ChatType chatType) {
    	return chatType == ChatType.Chat ? 0 : chatType == ChatType.GroupChat ? 1 : 2;
    }
    
    public static EMMessage.Direct getDirect(int direct) {
    	// Only 1 means RECEIVE. 0 and every other value mean SEND.
    	return direct == 1 ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND; 
    }
    
    public static int getDirect(EMConversationType direct) {
    	// Takes a conversation type and returns the same 0, 1 or 2 codes as getConversationType.
    	return direct == EMConversationType.Chat ? 0 : direct == EMConversationType.GroupChat ? 1 : 2; 
    }
    
    public static EMMessage.Status getStatus(int status) {
    	// 3 maps to CREATE, 1 to FAIL and 2 to INPROGRESS. 0 and any code not listed fall to
    	// SUCCESS.
    	return status ==  3 ? Status.CREATE : status == 1 ? Status.FAIL : status == 2 ? Status.INPROGRESS : Status.SUCCESS; 
    }
    
    public static int getStatus(EMMessage.Status status) {
    	// SUCCESS and any status not listed become 0, which getStatus(int) reads back as SUCCESS.
    	return status == EMMessage.Status.CREATE ? 3 : status == EMMessage.Status.INPROGRESS ? 2 : status == EMMessage.Status.FAIL ? 1 : 0; 
    }
    
    public static EMMessage.Type getType(int type) {
    	// 0 maps to TXT, 1 to IMAGE and 6 to CMD. Any other code maps to FILE, so 5 reads as FILE.
    	return type == 0 ? EMMessage.Type.TXT : type == 1 ? EMMessage.Type.IMAGE : type == 6 ? EMMessage.Type.CMD : EMMessage.Type.FILE;
    }
    
    public static int getType(EMMessage.Type type) {
    	// FILE is written as 5, which getType(int) reads back as FILE. TXT and any type not listed
    	// become 0, which reads back as TXT.
    	return type == EMMessage.Type.TXT ? 0 : type == EMMessage.Type.IMAGE ? 1 : type == EMMessage.Type.CMD ? 6 : type == EMMessage.Type.FILE ? 5 : 0;
    }
}
