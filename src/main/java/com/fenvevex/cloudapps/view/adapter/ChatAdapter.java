/*
 * Binds a list of chat messages to list rows, one row per message, with a left or right layout
 * chosen by sender. getView compares each message's sender id with the chat's from id. A match
 * counts as an incoming message and shows the chat's face; any other message shows the signed-in
 * user's face image, if a user object was given. The send time shows as time only for messages
 * dated today, and as date plus minutes otherwise. A fresh row is inflated on every call, so the
 * convertView passed in is replaced rather than reused.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.bean.ChatEntity;
import com.fenvevex.cloudapps.bean.MessageEntity;
import com.fenvevex.cloudapps.uitl.CloudJsonObject;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.ConvertUtil;

import java.util.Date;
import java.util.List;

/**
 * 聊天记录适配器
 */
public class ChatAdapter extends BaseAdapter {
    private static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * The list is held by reference, so the count and items are read from the caller's list each
     * time the view asks.
     */
    private List<MessageEntity> data;
    private LayoutInflater mInflater;
    private Context context;
    private ChatEntity chat;
    private CloudJsonObject user;

    /**
     * Row type codes for incoming (0) and outgoing (1) messages; getView picks the layout itself
     * and does not read these.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    public ChatAdapter(Context context, List<MessageEntity> data, ChatEntity chat,
                       CloudJsonObject user) {
        this.context = context;
        this.data = data;
        this.chat = chat;
        this.user = user;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MessageEntity entity = data.get(position);
        boolean isComMsg;
        if (entity.getFrom() == chat.getFromId()) {
            isComMsg = true;
        } else {
            isComMsg = false;
        }

        ViewHolder viewHolder = new ViewHolder();
        if (isComMsg) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
        } else {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
        }

        viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
        viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        viewHolder.tvUserFace = (ImageView) convertView.findViewById(R.id.iv_userhead);
        viewHolder.isComMsg = isComMsg;


        // The send date and today are both formatted as yyyy-MM-dd and compared as strings. For
        // example, a message created today at 09:05:30 shows "09:05:30", while one from an earlier
        // day shows that day's date and "09:05", with the seconds dropped.
        Date time = ConvertUtil.StringToDateTime(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        String checkdate = ConvertUtil.DataToString(new Date(), "yyyy-MM-dd");
        String sendtime = ConvertUtil.DataToString(time, "yyyy-MM-dd");
        if (checkdate.equals(sendtime)) {
            viewHolder.tvSendTime.setText(ConvertUtil.DataToString(time, "HH:mm:ss"));
        } else {
            viewHolder.tvSendTime.setText(ConvertUtil.DataToString(time, "yyyy-MM-dd HH:mm"));
        }
        // The name label is always cleared, so rows show no sender name.
        viewHolder.tvUserName.setText("");
        viewHolder.tvContent.setText(entity.getContent());
        if (isComMsg) {
            CloudUtil.LoadImage(context, viewHolder.tvUserFace, chat.getFace(),
                    R.drawable.contact_item_icon);
        } else {
            // 用户自己的头像
            if (user != null) {
                CloudUtil.LoadImage(context, viewHolder.tvUserFace, user.getString(
                        "face_image"), R.drawable.contact_item_icon);
            }
        }

        return convertView;
    }

    /**
     * The holder only gathers the row's views during one getView call; it is not stored as the
     * row's tag.
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public ImageView tvUserFace;
        public TextView tvContent;
        public boolean isComMsg = true;
    }
}
