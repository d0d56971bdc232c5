/*
 * Builds a tabbed form in which a tab strip sits over a ViewPager and each page is a ScrollView
 * wrapping one AccordionView. showFields walks the table's field list and opens a new page at each
 * "title" field, then puts the following field views into that page; createSubTable and
 * showOpRecord add list-based accordions as further pages. tabAccordionViewList is the page list
 * that MyAdapter reads, so after a page is added the adapter has to be told to refresh. initView
 * creates that list and the adapter, so it must run before any page is added.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.SubtableEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.util.ScreenUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.util.DensityUtil;
import cloud.melvono.xui.widget.field.BaseFieldView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 多TAB表单视图
 */
public class TabFormView extends BaseFormView {
    /**
     * Ties the tab strip to the pager so that selecting a tab and swiping a page stay in step.
     */
    private IndicatorViewPager indicatorViewPager;
    /**
     * Index i is both tab i and page i. Each ScrollView must hold an AccordionView as child 0,
     * because the tab titles and the key lookup cast it.
     */
    private List<ScrollView> tabAccordionViewList;
    private MyAdapter adapter;

    public TabFormView(FormPage context) {
        super(context);
        initView(context);
    }

    @Override
    protected void initView(FormPage context) {
        super.initView(context);
        //加载 widget_tabform 布局
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.widget_tabform, this);
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.moretab_viewPager);

        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);

        // The selected and unselected text sizes are both 12, so a selected tab differs from the
        // others only by colour (blue instead of gray).
        float unSelectSize = 12;
        float selectSize = unSelectSize;
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF2196F3, Color.GRAY).setSize(selectSize, unSelectSize));
        // Draws a 4-unit blue bar under the current tab.
        indicatorView.setScrollBar(new ColorBar(page, 0xFF2196F3, 4));
        // Keeps up to two pages on each side of the current page attached instead of having them
        // destroyed.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);

        tabAccordionViewList = new ArrayList<ScrollView>();
        adapter = new MyAdapter();
        indicatorViewPager.setAdapter(adapter);
    }

    /**
     * Tab 子表单视图
     *
     * @param view
     */
    protected void addTabAccordion(AccordionView view) {
        ScrollView scrollView = new ScrollView(page);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(view);
        tabAccordionViewList.add(scrollView);
    }

    /**
     * Inserts the new page just before the first existing page whose accordion key equals keyName,
     * or appends it if none matches. For example, with pages [A, B, C] and keyName "B" the result
     * is [A, new, B, C]. keyName must be non-null because equals is called on it.
     */
    protected void addTabAccordion(AccordionView view, String keyName) {
        ScrollView scrollView = new ScrollView(page);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(view);
        int position = -1;
        for (int i = 0; i < tabAccordionViewList.size(); i++) {
            AccordionView v = (AccordionView) tabAccordionViewList.get(i).getChildAt(0);
            if (keyName.equals(v.getKeyName())) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            tabAccordionViewList.add(scrollView);
        } else {
            tabAccordionViewList.add(position, scrollView);
        }
    }

    @Override
    public void autoLoadHandleCallback() {
        // Guards against a callback that arrives before initView has created the list.
        if (tabAccordionViewList != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建字表单视图
     *
     * @param subtableEntity
     * @param isDetail
     */
    @Override
    public void createSubTable(SubtableEntity subtableEntity, boolean isDetail) {
        // The subtable list starts expanded and its own header is hidden, because the tab label
        // already shows the table name.
        AccordionListView formListView = new AccordionListView(page);
        formListView.setType(true);
        formListView.setExpand(true);
        formListView.loadData(subtableEntity, this, isDetail);
        formListView.setTitleHide();
        formListView.setTitle(subtableEntity.getTableName());
        //判断子表数组下标是否为空？设置子表的位置
        if (subtableEntity.getBefore() != null) {
            // getBefore is the key of the tab that this subtable's tab should come before.
            addTabAccordion(formListView, subtableEntity.getBefore());
            // accordionViewList is kept in creation order whatever tab position the subtable
            // takes.
            accordionViewList.add(formListView);
        } else {
            addTabAccordion(formListView);
            accordionViewList.add(formListView);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示操作轨迹记录
     */
    @Override
    protected void showOpRecord() {
        // The operation record is modelled as a fixed "op_record" subtable.
        SubtableEntity subtableEntity = new SubtableEntity("op_record", "操作记录");
        Integer count = TableEntity.getSubtableCount(object, subtableEntity.getKeyName());
        // A tab is added only when at least one record exists; a null or zero count adds nothing.
        if (count != null && count > 0) {
            AccordionListView formListView = new AccordionListView(page);
            formListView.loadData(subtableEntity, this, true);
            formListView.setBadge(count);
            formListView.setTitleShow();
            // Starts collapsed, with a badge showing the record count.
            formListView.setExpand(false);
            addTabAccordion(formListView);
            accordionViewList.add(formListView);
        }
    }

    @Override
    protected void showFields() {
        //多TAB配置项
        AccordionView view = null;
        boolean isTitle = false;
        // Field order decides the page layout. Field views built before the first title field have
        // no accordion to join, so they are only registered in fieldMap.
        for (FieldEntity fieldEntity : table.getFieldList()) {
            //跳过系统字段
            if (fieldEntity.getKeyName().equals("id") || fieldEntity.getKeyName().equals("status") || fieldEntity.getKeyName().equals("subcompany_id") || ((op.equals("Add") || op.equals("Modify")) && (fieldEntity.getKeyName().equals("create_entity") || fieldEntity.getKeyName().equals("create_time") || fieldEntity.getKeyName().equals("modify_entity") || fieldEntity.getKeyName().equals("modify_time")))) {
                continue;
            }
            //隐藏字段禁用非空
            if (fieldEntity.getHidden()) {
                // Stops a hidden field from blocking submission as a required value.
                fieldEntity.setNotnull(false);
            }
            // A title field becomes a page instead of an input, and later fields go into it until
            // the next title field.
            if (fieldEntity.getDataType().equals("title")) {
                view = new AccordionView(page, fieldEntity.getKeyName());
                view.setExpand(true);
                view.setTitle(fieldEntity.getFieldName());
                view.setTitleHide();
                //隐藏面板
                if (fieldEntity.getHidden()) {
                    view.setVisibility(View.GONE);
                }
                //非可视面板处理
                if (!fieldEntity.isValidState(reviewState)) {
                    view.setTitleHide();
                }
                //增加Tab页视图
                if (view.getVisibility() == View.VISIBLE) {
                    addTabAccordion(view);
                    adapter.notifyDataSetChanged();
                }
                accordionViewList.add(view);
                // Once any title has been seen, every later field drops its margin.
                isTitle = true;
                continue;
            }
            // 自动填充隐藏
            if (fieldEntity.getAutoFill() != null) {
                // Auto-filled fields are still built and registered, only hidden.
                fieldEntity.setHidden(true);
            }
            //流程隐藏，已审核处于只读状态，反审
            if (table.getIsFlow() && fieldEntity.getKeyName().equals("review_state") && (op.equals("Add") || op.equals("Modify"))) {
                fieldEntity.setHidden(true);
            }
            // 字段是否可视
            if (fieldEntity.isValidState(reviewState)) {
                BaseFieldView fieldView = createFieldView(fieldEntity);
                fieldView.setHidden(fieldEntity.getHidden());
                //处理无子表单的边距问题
                if (isTitle || formType == FormType.SLAVE) {
                    fieldView.hideMargin();
                }
                fieldView.initData(this, table, fieldEntity, op, reviewState);
                //原单为新增时，取数据默认值
                if (op.equals("Add") && fieldEntity.getDefvalue() != null) {
                    String value = fieldEntity.getDefvalue().getString("value");
                    String id = fieldEntity.getDefvalue().getString("id");
                    if (id == null) {
                        fieldView.modValue(value, value);
                    } else {
                        fieldView.modValue(value, id);
                    }
                }
                // Each field view is as wide as the screen.
                fieldView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getInstance(page).getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                if (view != null) {
                    view.addView(fieldView);
                }
                // Keyed by field key; a later field with the same key replaces the earlier one.
                fieldMap.put(fieldEntity.getKeyName(), fieldView);
            }
        }
    }

    /**
     * 多TAB适配器
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        @Override
        public int getCount() {
            // One tab per entry in the shared page list.
            return tabAccordionViewList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The root of the tab_top layout must be a TextView, since it is cast directly.
                convertView = page.getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            AccordionView view = (AccordionView) tabAccordionViewList.get(position).getChildAt(0);
            String name = view.getTitle();
            textView.setText(name);
            // The tab width is 8dp in pixels plus 1.3 times the text width. For example, at
            // density 2 with a 100px title: 16 + 130 = 146px.
            int width = getTextWidth(textView);
            int pix = 8;
            int realWidth = DensityUtil.dipToPix(page, pix);
            textView.setWidth(realWidth + (int) (width * 1.3f));
            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // Returns the stored ScrollView itself, so a page is never rebuilt.
            return tabAccordionViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that pages it has already created keep their positions when the data
            // set changes.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Adding left to width gives the right edge of the text measured from its drawing
            // origin, so the left bearing is included.
            return bounds.left + bounds.width();
        }
    }
}
