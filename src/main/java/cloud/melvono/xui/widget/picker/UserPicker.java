/*
 * Shows a checkable list of records from a table loaded through AppAction for the given cloud
 * argument, and returns the chosen rows to the base picker. The constructor builds the list view
 * and both listeners first; the asynchronous table callback then sets the title and binds the rows
 * with the item listener already assigned. Tapping a row flips its checked flag and swaps its
 * checkbox image. Pressing OK joins the titles and ids of all checked rows with commas, passes
 * them to setValue if any were checked, and always calls summit.
 */
package cloud.melvono.xui.widget.picker;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.BaseRunnable;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.widget.list.BaseListAdapter;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.TwoLineAdapter;

public class UserPicker extends BasePicker{

    private ListView listView;
    private AdapterView.OnItemClickListener listener;
    private BaseRunnable runnable;

    public UserPicker(BasePage _page, String cloud) {
        super(_page, Double.valueOf(0.7));

        addView();
        addListener();

        AppAction.loadTable(_page, cloud, new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity table) {
                setTitle("选择<"+table.getTableName()+">");
                listView.bindData(table, "", listener);
            }
        });
    }

    private void addView() {
        BaseListAdapter adapter = new TwoLineAdapter(page);
        listView = new ListView(page, adapter);
        pickerBody.addView(listView);
    }

    private void addListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String names = "";
                String ids = "";

                // A comma goes before every checked entry and the first one is stripped below. For
                // example, checked rows "A" (id 1) and "B" (id 2) give ",A,B" and ",1,2", which
                // become "A,B" and "1,2".
                for(BaseListItem item:listView.itemList){
                    if(item.isChecked()){
                        names = names + "," + item.getTitle();
                        ids = ids + "," + item.getId().toString();
                    }
                }

                // When no row is checked, setValue is skipped, but summit still runs.
                if(!TextUtils.isEmpty(names) && !TextUtils.isEmpty(ids)){
                    names = names.substring(1,names.length());
                    ids = ids.substring(1,ids.length());
                    setValue(names, ids);
                }

                summit();
            }
        });

        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BaseListItem item = listView.itemList.get(position);
                boolean check = item.isChecked();

                // The image shows the new state, so a row that was checked gets the unchecked
                // image.
                ImageView checkbox = (ImageView)view.findViewById(R.id.img_checkbox);
                if(check){
                    checkbox.setImageResource(R.drawable.checked_false);
                }else{
                    checkbox.setImageResource(R.drawable.checked_true);
                }

                listView.itemList.get(position).setChecked(!check);
            }
        };
    }
}
