package cloud.melvono.xui.widget.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.toolbar.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器基类：标题栏（取消、标题、确定）、可选的搜索栏和内容区，在页面底部弹出；
 * 子类把选中的文字和值用 setValue 记下，summit 时交给 OnPicker
 */
public class BasePicker extends LinearLayout {

    public BasePage page;
    public LinearLayout pickerBody;
    public Button btnOK;
    public Button btnQuit;
    public SearchBar searchBar;
    private TextView labTitle;
    private String text;
    private String value;
    private OnPicker onPicker;
    /**
     * Selections are matched by the string form of their id, not by identity.
     */
    private List<BaseListItem> selects = new ArrayList<BaseListItem>();

    public interface OnPicker {
        void picker(String text, String value);
    }

    public BasePicker(BasePage page) {
        this(page, null);
    }

    /**
     * @param height 选择器高度占屏幕高度的比例，null 为按内容
     */
    public BasePicker(BasePage page, Double height) {
        super(page);
        this.page = page;
        setOrientation(VERTICAL);
        LayoutInflater.from(page).inflate(R.layout.widget_picker, this);
        labTitle = (TextView) findViewById(R.id.lab_title);
        pickerBody = (LinearLayout) findViewById(R.id.picker_body);
        btnOK = (Button) findViewById(R.id.btn_ok);
        btnQuit = (Button) findViewById(R.id.btn_quit);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        if (height != null) {
            // Example: 0.7 of a 1920px screen is 1344px.
            int h = (int) (page.getResources().getDisplayMetrics().heightPixels * height);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
            // Weight 1 lets the body fill whatever space is left under the title and search bar.
            pickerBody.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        btnQuit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Subclasses that need more than a plain submit replace this listener.
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                summit();
            }
        });
    }

    public void setTitle(String title) {
        labTitle.setText(title);
    }

    public void show() {
        // The page does the actual showing and hiding.
        page.showPicker(this);
    }

    public void hide() {
        page.hidePicker(this);
    }

    public void setValue(String value) {
        // In the one-argument form, the displayed text and the value are the same string.
        setValue(value, value);
    }

    public void setValue(String text, String value) {
        this.text = text;
        this.value = value;
    }

    /**
     * 提交：关闭选择器，把选中的文字和值交给 OnPicker（没有选中时不回调）
     */
    public void summit() {
        // hide runs before the callback. value is never cleared, so a later summit without a new
        // setValue repeats the last choice.
        hide();
        // With no value there is no callback; text may still be null when value is set.
        if (onPicker != null && value != null) {
            onPicker.picker(text, value);
        }
    }

    public void setOnPicker(OnPicker onPicker) {
        this.onPicker = onPicker;
    }

    public void showSearchBar(SearchBar.doSearchListener listener) {
        searchBar.setSearchListener(listener);
        searchBar.setVisibility(View.VISIBLE);
    }

    public void addSelectItem(BaseListItem item) {
        // An item with an id already selected is skipped, so selects never holds two equal ids.
        if (!hasSelectItem(item)) {
            selects.add(item);
        }
    }

    public void addSelectItem(List<BaseListItem> items) {
        for (BaseListItem item : items) {
            addSelectItem(item);
        }
    }

    /**
     * 按 id 比较，搜索后重新加载的条目也能对上之前的选择
     */
    public void rmvSelectItem(BaseListItem item) {
        // Walks backward so removing an entry does not skip the next one. Every entry with a
        // matching id is removed.
        for (int i = selects.size() - 1; i >= 0; i--) {
            // String.valueOf makes null ids match each other as "null", and ids 5 and "5" match
            // too.
            if (String.valueOf(selects.get(i).getId()).equals(String.valueOf(item.getId()))) {
                selects.remove(i);
            }
        }
    }

    public boolean hasSelectItem(BaseListItem item) {
        for (BaseListItem select : selects) {
            if (String.valueOf(select.getId()).equals(String.valueOf(item.getId()))) {
                return true;
            }
        }
        return false;
    }

    public List<BaseListItem> getSelects() {
        // Returns the live list; changes made by callers affect the picker.
        return selects;
    }
}
