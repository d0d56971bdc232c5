/*
 * Shows CommonEntity items as rows with an EditText quantity and add and minus buttons. Chosen
 * quantities live in the caller's selectMap, keyed by entity id. Each bind reads the current
 * quantity from that map, using 0 when the id is absent, and reads the item's stock from its
 * "count" JSON value. Zero stock hides both buttons and puts an out-of-stock message in place of
 * the quantity. The listeners write to the same map, so the caller reads the selections back from
 * the map it passed in.
 */
package com.fenvevex.cloudapps.view.widget.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.TableEntity;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;

import java.util.List;
import java.util.Map;

public class GroupItemAdapter extends BaseAdapter {

	public GroupItemAdapter(Context ctx, TableEntity table, List<CommonEntity> objects, Map<Integer, Integer> selectMap) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = objects;
		this.table = table;
		this.selectMap = selectMap;
	}

	public final class ViewHolder {
		public TextView labTitle;
		public TextView labSubtitle1;
		public TextView labSubtitle2;
		public EditText txtCount;
		public ImageView btnAdd;
		public ImageView btnMinus;
		/**
		 * Stock of the bound item, refreshed on each bind and used by the add listener as the
		 * upper limit.
		 */
		public int counts;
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

	public void remove(int position) {
		list.remove(position);
	}

	private Context ctx;
	private LayoutInflater inflater;

	private List<CommonEntity> list;
	private TableEntity table;

	private MyApplication application;

	private Map<Integer, Integer> selectMap;

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_group_item, arg2, false);
			holder.labTitle = (TextView) view.findViewById(R.id.title);
			holder.labSubtitle1 = (TextView) view.findViewById(R.id.subtitle1);
			holder.labSubtitle2 = (TextView) view.findViewById(R.id.subtitle2);
			holder.txtCount = (EditText) view.findViewById(R.id.txt_count);
			holder.btnAdd = (ImageView) view.findViewById(R.id.btn_add);
			holder.btnMinus = (ImageView) view.findViewById(R.id.btn_minus);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CommonEntity entity = list.get(position);
		holder.labTitle.setText(entity.getTitle());
		holder.labSubtitle1.setText(entity.getSubtitle1());
		holder.labSubtitle2.setText(entity.getSubtitle2());

		// An id missing from the map means nothing is chosen yet, so the quantity shows 0.
		Integer value = selectMap.get(list.get(position).getId());
		if (value == null) {
			value = 0;
		}
		holder.txtCount.setText(value.toString());
		holder.counts = entity.getJsonObject().getInt("count");
		if (holder.counts == 0) {
			holder.btnAdd.setVisibility(View.GONE);
			holder.btnMinus.setVisibility(View.GONE);
			holder.txtCount.setText("暂时缺货");
		} else {
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnMinus.setVisibility(View.VISIBLE);

			// The listeners are replaced on each bind and capture that bind's position, so a
			// recycled row always acts on the item it currently shows.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Integer value = selectMap.get(list.get(position).getId());
					if (value == null) {
						value = 0;
					}
					value = value + 1;
					// Clamped to stock: with a count of 3 and a quantity of 3, another tap
					// computes 4 and stores 3.
					if (value > holder.counts) {
						value = holder.counts;
					}
					selectMap.put(list.get(position).getId(), value);
					holder.txtCount.setText(value.toString());
				}
			});

			holder.btnMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Integer value = selectMap.get(list.get(position).getId());
					if (value == null) {
						value = 0;
					}
					value = value - 1;
					// Going below zero removes the entry. For example, a quantity of 1 minus one
					// stores 0; a further tap computes -1, resets it to 0 and deletes the id from
					// the map.
					if (value < 0) {
						value = 0;
						selectMap.remove(list.get(position).getId());
					} else {
						selectMap.put(list.get(position).getId(), value);
					}
					holder.txtCount.setText(value.toString());
				}
			});
		}

		return view;
	}
}
