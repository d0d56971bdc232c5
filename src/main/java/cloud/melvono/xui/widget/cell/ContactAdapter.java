package cloud.melvono.xui.widget.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.ContactEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表：按首字母分组显示，并把字母->位置的索引交给字母条
 */
public class ContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ContactEntity> list;
    private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    private String[] sections;

    /**
     * The index is built once. Later changes to the list are not reflected in the section letters
     * or in the bar.
     */
    public ContactAdapter(Context context, List<ContactEntity> list, QuickAlphabeticBar alpha) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String name = getAlpha(list.get(i).getSortKey());
            sections[i] = name;
            // Only the first position of each letter is kept: A, A, B gives A->0 and B->2. Group
            // headers and jumps rely on equal letters being next to each other.
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
        }
        // alpha must not be null; it receives this same map.
        alpha.setAlphaIndexer(alphaIndexer);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.contact_list_alpha);
            holder.name = (TextView) convertView.findViewById(R.id.contact_list_name);
            holder.number = (TextView) convertView.findViewById(R.id.contact_list_number);
            convertView.setTag(holder);
        } else {
            // Reused rows carry their holder in the tag.
            holder = (ViewHolder) convertView.getTag();
        }
        ContactEntity contact = list.get(position);
        holder.name.setText(contact.getDesplayName());
        holder.number.setText(contact.getPhoneNum());
        // 首字母变化时显示分组字母
        String currentStr = sections[position];
        // The " " used for row 0 never equals a letter or "#", so the first row always shows its
        // header.
        String previousStr = (position - 1) >= 0 ? sections[position - 1] : " ";
        if (!previousStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            // The header must be hidden explicitly, because a reused view may still show one.
            holder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView alpha;
        TextView name;
        TextView number;
    }

    /**
     * 取排序键的首字母，非字母归入"#"
     */
    private String getAlpha(String str) {
        if (str == null || str.trim().length() == 0) {
            return "#";
        }
        // Only ASCII letters get their own group. Others, such as Chinese characters or digits, go
        // under "#".
        char c = str.trim().substring(0, 1).charAt(0);
        if (String.valueOf(c).matches("[A-Za-z]")) {
            return String.valueOf(c).toUpperCase();
        }
        return "#";
    }
}
