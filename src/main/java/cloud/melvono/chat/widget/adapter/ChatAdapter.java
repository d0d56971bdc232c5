package cloud.melvono.chat.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.chat.R;
import cloud.melvono.chat.util.EaseCommonUtils;
import cloud.melvono.chat.util.EaseSmileUtils;
import cloud.melvono.chat.widget.view.ChatListView;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天列表adapter
 */
public class ChatAdapter extends BaseAdapter{
	protected static final String TAG = "ChatAdapter";
	private List<ChatEntity> lists;
	private Context mContext;
	private HashMap<String, SoftReference<Bitmap>> hashMaps=new HashMap<String, SoftReference<Bitmap>>();

	public ChatAdapter(Context mContext,List<ChatEntity> lists,ChatListView mListView) {
		this.mContext = mContext;
		this.lists=lists;
	}
	@Override
	public int getCount() {
		return lists!=null?lists.size():0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatEntity chat = lists.get(position);
		final Holder holder;
		if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.conversation_item, null);
            holder = new Holder();
			//用户头像
			holder.iv = (ImageView) convertView.findViewById(R.id.user_picture);
			//消息发送状态
			holder.msg_status = (ImageView) convertView.findViewById(R.id.msg_status1);
			//未读取数量
			holder.tv_unread_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
			//用户昵称
			holder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
			//最新消息
			holder.tv_last_msg = (TextView) convertView.findViewById(R.id.tv_last_msg);
			//时间
			holder.tv_time = (TextView) convertView.findViewById(R.id.user_time);
			//用户字母缩写
			holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
			convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
		String showText=chat.getChatName();
		if(showText.length()>1){
			showText=showText.substring(showText.length()-2,showText.length());
		}
		if(chat.getChatType()== ChatEntity.ChatType.Single){
			//默认头像
			EaseCommonUtils.setUserAvatar(mContext, chat.getFaceImage(),holder.iv,
					R.drawable.ease_default_avatar, holder.tv_user, showText, chat.getUserId());
		}else if(chat.getChatType()== ChatEntity.ChatType.Group){
			//默认头像
			EaseCommonUtils.setUserAvatar(mContext, chat.getFaceImage(),holder.iv,
					R.drawable.em_groups_icon, holder.tv_user, showText, chat.getUserId());
		}

		holder.tv_name.setText(chat.getChatName());
		if (chat.getLastMessage() != null) {
			Spannable span = EaseSmileUtils.getSmiledText(mContext, chat.getLastMessage()+"");
			// 设置内容
			holder.tv_last_msg.setText(span);
		} else {
			holder.tv_last_msg.setText("");
		}

		if (chat.getUnread() > 0) {
			holder.tv_unread_number.setVisibility(View.VISIBLE);
			holder.tv_unread_number.setText(chat.getUnread() + "");
		} else {
			holder.tv_unread_number.setVisibility(View.INVISIBLE);
		}

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		holder.tv_time.setText(formatter.format(new Date(chat.getLastTime())));
        
        // 消息状态
        if (chat.getMessageList() != null && chat.getMessageList().size() != 0) {
            MessageEntity message = chat.getMessageList().get(chat.getMessageList().size() - 1);
            if (message.getState() != null && message.getState()!=MessageEntity.State.SUCCESS) {
            	if (message.getState() != null && message.getState() == MessageEntity.State.FAIL) {
					holder.msg_status.setVisibility(View.VISIBLE);
				} else {
					holder.msg_status.setVisibility(View.GONE);
				} 
			} else {
				holder.msg_status.setVisibility(View.GONE);
			}
        }else{
        	holder.msg_status.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    class Holder {
        ImageView iv;
        ImageView msg_status;
        TextView tv_unread_number;
        TextView tv_name;
        TextView tv_last_msg;
        TextView tv_time;
        TextView tv_user;
    }
}
