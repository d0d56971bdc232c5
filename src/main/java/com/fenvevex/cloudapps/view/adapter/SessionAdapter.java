/*
 * Binds a list of ChatEntity conversations to adapter_chat_list rows. Each row shows the sender
 * name, the last message, a relative time and an unread-count badge over the entity view. Rows are
 * recycled through a ViewHolder stored as the view tag, so every bind must reset each widget,
 * including hiding the badge, or a recycled row keeps the previous conversation's state. The list
 * is held by reference, not copied, and remove() does not notify, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.bean.ChatEntity;
import com.fenvevex.cloudapps.uitl.BadgeView;
import com.fenvevex.cloudapps.uitl.CloudUtil;
import com.fenvevex.cloudapps.uitl.ConvertUtil;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<ChatEntity> list;
	private MyApplication application;
	
	public SessionAdapter(Context context, List<ChatEntity> list){
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Like List.remove, this throws IndexOutOfBoundsException for a position outside 0..size-1.
	 */
	public void remove(int position){
		list.remove(position);
	}
	
	public final class ViewHolder{
		private View entityView;
		private ImageView icon;
		private TextView title;
		private TextView subtitle1;
		private TextView notice;
		private BadgeView badge;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.adapter_chat_list, parent, false);
			holder.entityView = convertView.findViewById(R.id.entity_view);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle1);
			holder.notice = (TextView)convertView.findViewById(R.id.notice);
			// The badge is attached to entityView once, when the row is first inflated, and is
			// reused on every later bind of this row.
			holder.badge = new BadgeView(ctx, holder.entityView);
			holder.badge.setTextColor(Color.YELLOW);
			holder.badge.setTextSize(12);
			holder.badge.setBadgePosition(2);
			
			// The badge starts hidden, so a new row shows no badge until a bind finds unread
			// messages.
			holder.badge.hide();
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ChatEntity entity = list.get(position);
		holder.title.setText(entity.getFromName());
		holder.subtitle1.setText(entity.getLastMessage());
		
		// "today" and "yesterday" use ConvertUtil.DataToString's default pattern and are compared
		// as strings against freshTime rendered in that same pattern.
		Date date = new Date();
		String today = ConvertUtil.DataToString(date);

		// Date.setDate is lenient, so on the 1st of a month day 0 rolls back to the last day of
		// the previous month.
		date.setDate(date.getDate() - 1);
		String yestoday = ConvertUtil.DataToString(date);
		
		// A time from today shows 今天 plus HH:mm and one from yesterday shows 昨天 plus HH:mm.
		// Anything older shows MM-dd HH:mm, e.g. "03-15 09:30".
		if(today.equals(ConvertUtil.DataToString(entity.getFreshTime()))){
			holder.notice.setText("今天 " + ConvertUtil.DataToString(entity.getFreshTime(), "HH:mm"));
		}else if(yestoday.equals(ConvertUtil.DataToString(entity.getFreshTime()))){
			holder.notice.setText("昨天 " + ConvertUtil.DataToString(entity.getFreshTime(), "HH:mm"));
		}else{
			holder.notice.setText(ConvertUtil.DataToString(entity.getFreshTime(), "MM-dd HH:mm"));
		}
		// Any count above zero is shown as its number, so 3 unread gives "3". Zero or negative
		// hides the badge, and this has to be done explicitly because the holder may come from a
		// row that showed one.
		if(entity.getUnread() > 0 ){
			holder.badge.setText(String.valueOf(entity.getUnread()));
			holder.badge.show();
		}else{
			holder.badge.hide();
		}
		
		CloudUtil.LoadImage(ctx, holder.icon, entity.getFace(), R.drawable.contact_item_icon);
		
		return convertView;
	}

}
