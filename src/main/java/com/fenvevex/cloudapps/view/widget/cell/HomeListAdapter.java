/*
 * Shows CloudJsonObject entries in item_listview rows, filling the title, subtitle, notice and
 * trip text from the JSON keys of the same names. Missing or empty values become empty strings and
 * the rest are trimmed, so a recycled row never keeps stale text. The notice colour rotates
 * through three button colours by position.
 */
package com.fenvevex.cloudapps.view.widget.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.util.CloudJsonObject;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {
	/**
	 * Indexed by position % 3: positions 0, 1 and 2 get green, red and yellow, and position 3
	 * starts again at green.
	 */
	private int[] colors = { R.color.button_green, R.color.button_red, R.color.button_yellow };

	public HomeListAdapter(Activity ctx, List<CloudJsonObject> objects) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = objects;
	}

	private Activity ctx;
	private LayoutInflater inflater;

	private List<CloudJsonObject> list;

	private MyApplication application;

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
	 * Removes the entry from the caller's list; the list view shows the change only after
	 * notifyDataSetChanged is called.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_listview, arg2, false);
			holder.line = (View) view.findViewById(R.id.above_item_body);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle1);
			holder.notice = (TextView) view.findViewById(R.id.notice);
			holder.trip = (TextView) view.findViewById(R.id.trip);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each field is normalised the same way: null or empty becomes "", and anything else is
		// trimmed of surrounding whitespace.
		CloudJsonObject entity = list.get(position);
		String title = entity.getString("title");
		if (TextUtils.isEmpty(title)) {
			title = "";
		} else {
			title = title.trim();
		}

		String subtitle = entity.getString("subtitle");
		if (TextUtils.isEmpty(subtitle)) {
			subtitle = "";
		} else {
			subtitle = subtitle.trim();
		}

		String notice = entity.getString("notice");
		if (TextUtils.isEmpty(notice)) {
			notice = "";
		} else {
			notice = notice.trim();
		}
		String trip = entity.getString("trip");
		if (TextUtils.isEmpty(trip)) {
			trip = "";
		} else {
			trip = trip.trim();
		}
		holder.title.setText(title);
		holder.subtitle.setText(subtitle);
		holder.notice.setText(notice);
		holder.trip.setText(trip);
		holder.notice.setTextColor(ctx.getResources().getColor(colors[position % 3]));
		return view;
	}

	public final class ViewHolder {
		private View line;
		private TextView title;
		private TextView subtitle;
		private TextView notice;
		private TextView trip;
	}
}
