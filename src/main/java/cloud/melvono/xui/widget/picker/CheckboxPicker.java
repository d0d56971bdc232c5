package cloud.melvono.xui.widget.picker;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.ListView;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.list.CheckboxAdapter;

import java.util.List;

/**
 * 多选列表：点行勾选或取消，确定时把勾选项的文字和值用逗号连起来交回
 */
public class CheckboxPicker extends BasePicker {

    private List<BaseListItem> itemList;

    private ListView listView;

    private CheckboxAdapter adapter;

    public CheckboxPicker(BasePage page, String title) {
        // With a null height the picker wraps its content; the list is capped in setItemList.
        super(page, null);
        adapter = new CheckboxAdapter(page);
        listView = new ListView(page, adapter);
        listView.hideSearchLayout();
        pickerBody.addView(listView);
        setTitle(TextUtils.isEmpty(title) ? "请选择" : "请选择" + title);
        // Replaces the base OK listener. setItemList must be called before OK is pressed.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String texts = "";
                String values = "";
                for (BaseListItem item : itemList) {
                    if (item.isChecked()) {
                        // Each entry gets a leading comma, removed below: A and B give ",A,B",
                        // then "A,B".
                        texts += "," + item.getTitle();
                        values += "," + item.getId();
                    }
                }
                // If nothing is checked, setValue is skipped, so summit calls back only with an
                // earlier value.
                if (!TextUtils.isEmpty(values)) {
                    setValue(texts.substring(1), values.substring(1));
                }
                summit();
            }
        });
    }

    public void setItemList(List<BaseListItem> itemList) {
        this.itemList = itemList;
        listView.bindData(itemList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked state is kept on the items themselves, so it lasts as long as those
                // items do.
                BaseListItem item = CheckboxPicker.this.itemList.get(position);
                item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        // 列表最高为屏幕高度的一半
        int h = (int) (page.getWindowManager().getDefaultDisplay().getHeight() * 0.5);
        // Measured after bindData. The list is capped at half the screen: 960px on a 1920px
        // display.
        if (listView.getTotalHeightofListView() > h) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        }
    }
}
