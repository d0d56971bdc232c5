/*
 * Shows CloudJsonObject rows with title, subtitle, notice and trip texts read from keys of the
 * same names. Each value is trimmed, and a null or empty value shows as "". The notice text colour
 * cycles through three colours by position. The list is held by reference; remove only deletes
 * from it and sends no change notification of its own.
 */
package cloud.melvono.page.xui.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CloudJsonObject> list;
    private Activity ctx;
    private BaseApplication application;

    /**
     * Colour resource ids, resolved to colours on each bind. Position 4 gives 4 % 3 = 1, which is
     * the red entry.
     */
    private int[] colors= new int[]{R.color.button_green, R.color.button_red, R.color.button_yellow };

    public HomeListAdapter(Activity context, List<CloudJsonObject> list) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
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
    
    public void remove(int position)
    {
    	list.remove(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_listview, parent, false);
            
            holder.line = view.findViewById(R.id.above_item_body);    
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle1);
            holder.notice = (TextView) view.findViewById(R.id.notice);
            holder.trip = (TextView) view.findViewById(R.id.trip);
                      
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CloudJsonObject entity = list.get(position);
        
        // TextUtils.isEmpty is true for both null and "", so a missing or empty title shows as an
        // empty string instead of failing on trim.
        String title = entity.getString("title");
        if(TextUtils.isEmpty(title)){
        	title = "";
        }else{
        	title = title.trim();
        }
        String subtitle = entity.getString("subtitle");
        if(TextUtils.isEmpty(subtitle)){
        	subtitle = "";
        }else{
        	subtitle = subtitle.trim();
        }
        
        String notice = entity.getString("notice");
        if(TextUtils.isEmpty(notice)){
        	notice = "";
        }else{
        	notice = notice.trim();
        }
        
        String trip = entity.getString("trip");
        if(TextUtils.isEmpty(trip)){
        	trip = "";
        }else{
        	trip = trip.trim();
        }
       
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        holder.notice.setText(notice);
        holder.trip.setText(trip);        
        // Set on every bind, so a recycled row always gets the colour for its new position.
        holder.notice.setTextColor(ctx.getResources().getColor(colors[position%3]));
        return view;
    }

    public final class ViewHolder {
        private TextView notice;
        private TextView title;
        private TextView subtitle;
        private TextView trip;
        private View line;
    }
}
