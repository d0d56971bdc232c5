/*
 * Binds CommonEntity records of a TableEntity into adapter_com_list rows, keeping a ViewHolder in
 * each row's tag. Each bind fills the title, subtitles and notice, shows an offline or draft
 * label, and shows or hides the selection check box by the check flag. It then rebuilds a toolbar
 * of buttons for the table's "ajax" actions that match the record's review state. A button tap
 * hands the action and record to the hosting AppListPage through CallAjax, and the mode "select"
 * leaves the toolbar empty.
 */
package com.fenvevex.cloudapps.view.widget.cell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.entity.ActionEntity;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.ServerEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppListPage;
import com.fenvevex.cloudapps.util.CloudJsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonListAdapter extends BaseAdapter {

	/**
	 * When true, every row shows its selection check box; only the Boolean constructor sets it.
	 */
	private boolean check = false;

	/**
	 * A mode of "select" keeps the action toolbar empty in getView; any other value, including the
	 * null set by the other constructors, lets buttons be added.
	 */
	public CommonListAdapter(Activity ctx, TableEntity table, List<CommonEntity> objects, String mode) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = objects;
		this.table = table;
		this.mode = mode;
	}

	public CommonListAdapter(Activity ctx, TableEntity table, List<CommonEntity> objects) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = objects;
		this.table = table;
		this.mode = null;
	}

	/**
	 * The Boolean argument is unboxed into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public CommonListAdapter(Activity ctx, TableEntity table, List<CommonEntity> objects, Boolean check) {
		this.check = check;
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = objects;
		this.table = table;
		this.mode = null;
	}

	public final class ViewHolder {
		private LinearLayout toolbar;
		private TextView title;
		private TextView subtitle1;
		private TextView subtitle2;
		private TextView labOffLine;
		private TextView notice;
		CheckBox check;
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
	 * Removes the entry from the list the caller passed in; the list view shows the change only
	 * after notifyDataSetChanged is called.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	private Activity ctx;
	private LayoutInflater inflater;

	private List<CommonEntity> list;
	private TableEntity table;
	private String mode;

	private MyApplication application;

	private Map<Integer, ViewHolder> ViewMap = new HashMap<Integer, ViewHolder>();

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_com_list, arg2, false);
			holder.toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle1 = (TextView) view.findViewById(R.id.subtitle1);
			holder.subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
			holder.labOffLine = (TextView) view.findViewById(R.id.lab_off_line);
			holder.notice = (TextView) view.findViewById(R.id.lab_notice);
			holder.check = (CheckBox) view.findViewById(R.id.entityselect_item_select);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final CommonEntity entity = list.get(position);

		holder.title.setText(entity.getTitle());
		holder.subtitle1.setText(entity.getSubtitle1());
		holder.subtitle2.setText(entity.getSubtitle2());

		// Both labels are cleared first because a recycled row may still hold the previous
		// record's text.
		holder.labOffLine.setText("");
		holder.notice.setText("");

		if (check) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}

		if (entity.getNotice() != null) {
			holder.notice.setText(entity.getNotice());
		}

		// The preview path depends on the icon field. Image fields append "&preview=true" to the
		// stored value. The attachment_record table downloads by file name from the "FS" server
		// base path, and every other table downloads by field name and record id.
		if (table.getIconField() != null) {
			// 取对应的图片路径
			ServerEntity fs = CloudUtil.BasePath(ctx, "FS");
			FieldEntity field = table.getIconField();
			String path;
			if (field.getDataType().equals("image")) {
				path = entity.getIconValue() + "&preview=true";
			} else {
				if (table.getKeyName().equals("attachment_record")) {
					path = fs.getPath() + "api.do?op=Download&cloud=" + table.getRealName() + "&filename=" + entity.getIconValue() + "&preview=true";
				} else {
					path = fs.getPath() + "api.do?op=Download&cloud=" + table.getRealName() + "&field=" + field.getKeyName() + "&id=" + entity.getId()
							+ "&preview=true";

				}
			}
		} else if (entity.getJsonObject().has("create_entity")) {
			ServerEntity fs = CloudUtil.BasePath(ctx, "FS");
			String path = fs.getPath() + "api.do?op=Download&cloud=user&field=face_image" + "&id=" + entity.getJsonObject().getString("create_entity_id")
					+ "&preview=true";
		}

		if (entity.getOffLine()) {
			holder.labOffLine.setVisibility(View.VISIBLE);
			holder.labOffLine.setText("离线");
		}
		// Draft is checked after offline, so for a record that is both, the draft text replaces
		// the offline text.
		if (entity.getIsDirty()) {
			holder.labOffLine.setVisibility(View.VISIBLE);
			holder.labOffLine.setText("草稿");
		}
		final CloudJsonObject jsonObject = entity.getJsonObject();
		// The review state defaults to 1 when the record has none, and it selects which of the
		// table's actions are offered.
		int review_state_id = jsonObject.getInteger("review_state_id", 1);
		List<ActionEntity> actionList = table.getActionList(review_state_id);
		holder.toolbar.removeAllViews();
		if (!"select".equals(mode) && actionList != null) {
			for (final ActionEntity actionEntity : actionList) {
				if ("ajax".equals(actionEntity.getActionType())) {
					// The record's "_action_right" flag decides whether each ajax action gets a
					// button.
					Boolean right = jsonObject.getBoolean("_action_right");
					if (right) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(5, 5, 5, 5);
						Button button = new Button(ctx);
						// Buttons are made non-focusable so the row itself can still receive the
						// list's item clicks.
						button.setFocusable(false);
						button.setLayoutParams(params);
						button.setText(actionEntity.getKeyName());

						button.setTextColor(ctx.getResources().getColor(R.color.white));
						button.setBackgroundColor(ctx.getResources().getColor(R.color.button_green));
						// Buttons are appended to the toolbar on each bind; a recycled row's
						// earlier buttons are cleared first.
						holder.toolbar.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The adapter's Activity is cast here, so tapping a button under a
								// host that is not an AppListPage throws a ClassCastException.
								AppListPage page=(AppListPage)ctx;
								page.CallAjax(actionEntity, entity, null);
							}
						});
					}
				}
			}
		}
		return view;
	}
}
