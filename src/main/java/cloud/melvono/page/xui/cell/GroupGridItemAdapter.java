/*
 * Feeds one group's features into a grid. Each cell shows an icon, a title and, in Select mode, a
 * checked or unchecked marker. In Select mode a tap toggles the entity's selected flag and reports
 * it to the owning ApplyActivity. In any other mode a tap opens the feature's "url" with its
 * "key_name" as the page title. bindData swaps in a new list by reference and redraws.
 */
package cloud.melvono.page.xui.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.page.R;
import cloud.melvono.page.home.ApplyActivity;
import cloud.melvono.page.util.IconManager;
import cloud.melvono.xui.entity.PageUri;
import cloud.melvono.xui.page.BasePage;

import java.util.ArrayList;
import java.util.List;

public class GroupGridItemAdapter extends BaseAdapter
{

	/**
	 * Starts empty; bindData may replace it with null, and getCount then reports 0 cells.
	 */
	private List<CommonEntity> itemList = new ArrayList<CommonEntity>();
	private ApplyActivity mContext;
	
	private BasePage.PageMode mode = BasePage.PageMode.Normal;

	public GroupGridItemAdapter(ApplyActivity context, BasePage.PageMode mode)
	{
		this.mContext = context;
		this.mode = mode;
	}

	@Override
	public int getCount()
	{
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The position is passed straight to the list without a range check.
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	public void bindData(List<CommonEntity> itemList)
	{
		this.itemList = itemList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.apply_gridview, null);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.apply_grid_view);
			holder.icon = (ImageView) convertView.findViewById(R.id.apply_grid_icon);
			holder.more = (ImageView) convertView.findViewById(R.id.apply_grid_more);
			holder.title = (TextView) convertView.findViewById(R.id.apply_grid_title);
			holder.lin = convertView.findViewById(R.id.apply_grid_lin);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (itemList != null)
		{
			final CommonEntity bean = itemList.get(position);
			// The icon name comes from the entity and is resolved through IconManager's
			// bracket-to-underscore lookup.
			IconManager.setFeatureIcon(mContext, holder.icon, bean.getIcon());
			holder.title.setText(bean.getTitle());
			// Outside Select mode the marker image is not set here, so it keeps whatever the
			// layout gives it.
			if (mode == BasePage.PageMode.Select)
			{
				if (bean.getSelected())
					holder.more.setImageResource(R.drawable.picker_checked);
				else
					holder.more.setImageResource(R.drawable.picker_unchecked);
			}

			// recycled views may have had the divider hidden for another position
			holder.lin.setVisibility(View.VISIBLE);
			// With 2 or fewer items every divider is hidden. Otherwise, with 6 items, positions 4
			// and 5 hide theirs; with 5 items, only position 4 does.
			if (itemList.size() <= 2)
				holder.lin.setVisibility(View.GONE);
			else
			{
				if (itemList.size() % 2 == 0)
				{
					if (position >= itemList.size() - 2)
					{
						holder.lin.setVisibility(View.GONE);
					}
				}
				else if (itemList.size() % 2 != 0)
				{
					if (position >= itemList.size() - 1)
					{
						holder.lin.setVisibility(View.GONE);
					}
				}

			}

			if (holder.item != null)
			{

				// A new listener is attached on each bind, capturing this position's entity, so a
				// recycled cell acts on the item it now shows.
				holder.item.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (mode == BasePage.PageMode.Select)
						{
							if (bean.getSelected())
							{
								// The flag is changed before the activity is told, and the
								// following notifyDataSetChanged redraws the marker from it.
								bean.setSelected(false);
								mContext.unselectFeature(bean);
							}
							else
							{
								bean.setSelected(true);
								mContext.selectFeature(bean);
							}
							notifyDataSetChanged();
						}
						else
						{
							// Normal-mode taps read "url" and "key_name" from the entity's JSON
							// and start the page through PageUri.
							CloudJsonObject jfeature = bean.getJsonObject();
							String url = jfeature.getString("url");
							String title = jfeature.getString("key_name");
							PageUri uri = new PageUri(title, url);
							uri.start(mContext);
						}
					}

				});

			}

		}
		return convertView;
	}

	private class ViewHolder
	{
		private ImageView icon;
		private TextView title;
		private ImageView more;
		private View lin;
		private RelativeLayout item;
	}

}
