/*
 * Binds a list of CommonEntity rows to the adapter_com_list layout, with the three constructors
 * deciding whether each row shows a selection checkbox (check) and whether action buttons are left
 * out (mode "select"). getView reuses recycled row views through the ViewHolder kept in each
 * view's tag, then fills the title, subtitles and notice and sets an offline or draft label. It
 * also rebuilds a toolbar of buttons from the table's actions for the entity's review state. Each
 * button hands its action and entity to the hosting Activity's CallAjax, so that Activity must be
 * an AppListPage whenever buttons can appear.
 */
package cloud.melvono.xui.widget.cell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.util.CloudUtil;
import cloud.melvono.entity.ActionEntity;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.ServerEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.AppListPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommonEntity> list;
	private BaseApplication application;
	private TableEntity table;
	private Activity ctx;
	/**
	 * Only the value "select" changes behaviour: it keeps the action toolbar empty. The first two
	 * constructors leave it null.
	 */
	private String mode;
	/**
	 * When true, every row shows its checkbox. Only the Boolean constructor sets it, and passing a
	 * null Boolean there fails on unboxing.
	 */
	private boolean check = false;
	
	private Map<Integer, CommonListAdapter.ViewHolder> ViewMap = new HashMap<Integer, CommonListAdapter.ViewHolder>();
	
	public CommonListAdapter(Activity ctx,TableEntity table,List<CommonEntity> data) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = data;
		this.table = table;
		this.mode = null;
	}
	
	public CommonListAdapter(Activity ctx,TableEntity table,List<CommonEntity> data,Boolean check) {
		this.check = check;
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = data;
		this.table = table;
		this.mode = null;
	}

	/**
	 * This constructor leaves check false, so no single instance can both show checkboxes and
	 * carry a mode.
	 */
	public CommonListAdapter(Activity ctx,TableEntity table,List<CommonEntity> data,String mode) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = data;
		this.table = table;
		this.mode = mode;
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
		// Ids are plain positions, so after remove every later row's id shifts down by one.
		return position;
	}

	/**
	 * The list is the same object the caller passed in, so the caller sees the removal too.
	 * Observers are not notified here.
	 */
	public void remove(int index){
		list.remove(index);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.adapter_com_list, parent, false);
			holder.toolbar = (LinearLayout) convertView.findViewById(R.id.toolbar);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle1 = (TextView) convertView.findViewById(R.id.subtitle1);
			holder.subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
			holder.labOffLine = (TextView) convertView.findViewById(R.id.lab_off_line);
			holder.notice = (TextView) convertView.findViewById(R.id.lab_notice);
			holder.check = (CheckBox) convertView.findViewById(R.id.entityselect_item_select);
			convertView.setTag(holder);
		} else {
			// A recycled row brings back the holder created when it was first inflated, so
			// findViewById runs only once per row view.
			holder = (CommonListAdapter.ViewHolder) convertView.getTag();
		}

		final CommonEntity entity = list.get(position);

		holder.title.setText(entity.getTitle());
		holder.subtitle1.setText(entity.getSubtitle1());
		holder.subtitle2.setText(entity.getSubtitle2());
		// Both labels are cleared first because a recycled row may still show the previous
		// entity's notice or label text.
		holder.labOffLine.setText("");
		holder.notice.setText("");
		if(check){
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.GONE);
		}
		if (entity.getNotice() != null) {
			holder.notice.setText(entity.getNotice());
		}
		if (table.getIconField() != null) {
			ServerEntity fs = CloudUtil.BasePath(ctx, "FS");
			FieldEntity field = table.getIconField();
			if (field.getDataType().equals("image")) {

				String url = entity.getIconValue() + "&preview=true";
			} else {
				String url = "";
				if (table.getKeyName().equals("attachment_record")) {
					url = fs.getUrl() + "api.do?op=Download&cloud=" + table.getRealName() + "&filename="
							+ entity.getIconValue() + "&preview=true";
				} else {
					url = fs.getUrl() + "api.do?op=Download&cloud=" + table.getRealName() + "&field="
							+ field.getKeyName() + "&id=" + entity.getId() + "&preview=true";
				}
			}
		} else if (entity.getJsonObject().has("create_entity")) {
			ServerEntity fs = CloudUtil.BasePath(ctx, "FS");
			String url = fs.getUrl() + "api.do?op=Download&cloud=user&field=face_image&id="
					+ entity.getJsonObject().getString("create_entity_id") + "&preview=true";
		}

		// When an entity is both offline and dirty, the dirty check runs second and the label ends
		// as "草稿".
		if (entity.getOffLine()) {
			holder.labOffLine.setVisibility(View.VISIBLE);
			holder.labOffLine.setText("离线");
		}

		if (entity.getIsDirty()) {
			holder.labOffLine.setVisibility(View.VISIBLE);
			holder.labOffLine.setText("草稿");
		}

		// Actions are chosen per review state, read from review_state_id, which falls back to 1
		// when the entity lacks it.
		List<ActionEntity> actionList = table.getActionList(entity.getJsonObject().getInteger("review_state_id", 1));
		// Clearing runs before the mode check, so in select mode a recycled row ends up with an
		// empty toolbar rather than keeping old buttons.
		holder.toolbar.removeAllViews();
		// Only actions of type "ajax" become buttons. A null action list or mode "select" gives
		// none.
		if (!"select".equals(mode) && actionList !=null) {
			for (final ActionEntity action : actionList) {
				if ("ajax".equals(action.getActionType())) {
					// The row gets buttons only when "_action_right" is true for this entity; a
					// missing value counts as false.
					Boolean right = entity.getJsonObject().getBoolean("_action_right");
					if (right) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.setMargins(5, 5, 5, 5);
						Button button = new Button(ctx);
						// In a ListView, a focusable child stops the row itself from receiving
						// item clicks, so each button gives up focus.
						button.setFocusable(false);
						button.setLayoutParams(lp);
						button.setText(action.getKeyName());
						button.setTextColor(ctx.getResources().getColor(R.color.white));
						button.setBackgroundColor(ctx.getResources().getColor(R.color.button_green));
						// Buttons are appended to the toolbar on every bind; earlier ones are
						// removed before the action list is applied.
						holder.toolbar.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The cast uses the Activity passed to the constructor and fails
								// if that Activity is not an AppListPage.
								AppListPage page = (AppListPage) ctx;
								page.CallAjax(action, entity, null);
							}
						});
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding skips repeated view lookups.
	 */
	public final class ViewHolder {
		private TextView title;
		private TextView subtitle1;
		private TextView subtitle2;
		private TextView labOffLine;
		private TextView notice;
		private LinearLayout toolbar;
		CheckBox check;
	}

}
