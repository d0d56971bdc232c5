/*
 * Single-choice list picker whose items are supplied later through setItemList; tapping a row
 * stores its title and id and submits, and both buttons are hidden. setItemList binds the items
 * with the current listener and caps the list at half the screen height when it would be taller.
 */
package cloud.melvono.xui.widget.picker;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.SimpleAdapter;

import java.util.List;

public class SelectPicker extends BasePicker {

    private List<BaseListItem> itemList;

    private ListView listView;

    private AdapterView.OnItemClickListener listener;

    private String title;

    public SelectPicker(BasePage page,String title) {
        super(page, null);
        // Assigned before addView, which reads it for the title.
        this.title=title;
        addView();
        addListener();
    }

    private void addView() {
        SimpleAdapter adapter = new SimpleAdapter(page);
        listView = new ListView(page, adapter);
        listView.hideSearchLayout();
        pickerBody.addView(listView);

        setTitle("请选择");
        if(!TextUtils.isEmpty(title)){
            setTitle("请选择" + title);
        }
        btnOK.setVisibility(View.INVISIBLE);
        btnQuit.setVisibility(View.INVISIBLE);
    }

    private void addListener() {
        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                BaseListItem item = itemList.get(position);
                // Items need a non-null id, since toString is called on it.
                setValue(item.getTitle(), item.getId().toString());
                summit();
            }
        };
    }


    /**
     * Binding uses the listener held at this moment, so setListener must come before this call to
     * take effect. On a display 1920 pixels tall h is 960: a list measuring 1200 is fixed at 960,
     * while one of 800 keeps its layout.
     */
    public void setItemList(List<BaseListItem> itemList) {
        this.itemList = itemList;

        listView.bindData(itemList, listener);

        int h = (int) (page.getWindowManager().getDefaultDisplay().getHeight() * 0.5);
        int height = listView.getTotalHeightofListView();
        if (height > h) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            listView.setLayoutParams(lp);
            listView.requestLayout();
        }
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}
