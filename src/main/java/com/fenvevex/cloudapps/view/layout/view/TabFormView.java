/*
 * Builds a form in which each group of fields is an accordion shown on its own pager page, with a
 * scrolling tab strip above that names each page; table-style subtables and the operation record
 * become further pages. Every page is a ScrollView whose first child is an AccordionView, kept in
 * tabAccordionViewList, the list MyAdapter reads for both tabs and pages. initView must run first
 * because it creates that list and the adapter. addTabAccordion only changes the list and does not
 * notify the adapter; createSubTable, showFields and autoLoadHandleCallback do that, and
 * getItemPosition then lets the pager re-place pages that moved.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.SubtableEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.util.DensityUtil;
import com.fenvevex.cloudapps.util.ScreenUtil;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.widget.field.BaseFieldView;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用指示器的表单，不分页，多个folder放到不同tab
 * 子表放在单独tab里
 * 操作记录单独成为tab
 *
 */
public class TabFormView extends BaseFormView {

    private IndicatorViewPager indicatorViewPager;
    private MyAdapter adapter;
    // 手风琴按tab展现时，使用的容器的view列表
    private List<ScrollView> tabAccordionViewList;

    public TabFormView(FormPage context) {
        super(context);
        initView(context);
    }

    @Override
    protected void initView(FormPage context) {
        super.initView(context);
        // 加载视图框架
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below search inside this form.
        inflater.inflate(R.layout.tab_widget_form, this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196f3, 0xff888888).setSize(12, 12));
        indicator.setScrollBar(new ColorBar(page, 0xff2196f3, 4));

        // 在当前页左右各保留2个页面，避免切换时页面被销毁
        viewPager.setOffscreenPageLimit(2);

        // IndicatorViewPager ties the tab strip to the ViewPager, so setting the adapter on it
        // fills both tabs and pages.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        tabAccordionViewList = new ArrayList<ScrollView>();

        adapter = new MyAdapter();
        indicatorViewPager.setAdapter(adapter);
    }

    // 向tab容器内增加手风琴
    protected void addTabAccordion(AccordionView accordion) {
        // A full-size ScrollView lets a long group scroll within its page; the accordion is always
        // child 0 of the wrapper, which the cast in the overload below and in MyAdapter relies on.
        ScrollView sv = new ScrollView(page);
        sv.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sv.addView(accordion);
        tabAccordionViewList.add(sv);
    }
    // 向tab容器内增加手风琴，指定新增的位置，before是在前面的那个手风琴
    protected void addTabAccordion(AccordionView accordion, String before) {
        ScrollView sv = new ScrollView(page);
        sv.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sv.addView(accordion);
        // -1 means no accordion's key matched before. Example: keys [base, detail, extra] with
        // before "detail" give index 1, so the new page lands between base and detail; an unknown
        // key appends it at the end.
        int index = -1;
        for (int i = 0; i < tabAccordionViewList.size(); i++) {
            ScrollView view = tabAccordionViewList.get(i);
            AccordionView temp = (AccordionView) view.getChildAt(0);
            if (before.equals(temp.getKeyName())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            tabAccordionViewList.add(sv);
        } else {
            tabAccordionViewList.add(index, sv);
        }
    }

    @Override
    public void autoLoadHandleCallback() {
        // The null check skips the refresh while the list has not been created yet.
        if (tabAccordionViewList != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createSubTable(SubtableEntity entity, boolean readonly) {
        // 表格形式的子表
        AccordionListView alv = new AccordionListView(page);
        alv.setType(true);
        alv.setExpand(true);
        alv.loadData(entity, this, readonly);
        alv.setTitleHide();
        // 标题不在手风琴里显示，但会显示在tab上
        alv.setTitle(entity.getTableName());

        //如果配置了before参数
        if(entity.getBefore()!=null){
            addTabAccordion(alv, entity.getBefore());
            accordionViewList.add(alv);
        } else {
            addTabAccordion(alv);
            accordionViewList.add(alv);
        }
        // Refreshing after the list changed makes the new tab and page appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void showOpRecord() {
        // 操作记录，取出数量，必须存在且大于0才显示
        final SubtableEntity entity = new SubtableEntity(
                "op_record", "操作记录");
        // The count is read from the loaded object under the key op_record. The adapter is not
        // refreshed here, so the tab shows on the next notifyDataSetChanged, such as the one in
        // autoLoadHandleCallback.
        Integer count = TableEntity.getSubtableCount(object, entity.getKeyName());
        if (count != null && count > 0) {
            AccordionListView alv = new AccordionListView(page);
            alv.loadData(entity, this, true);
            alv.setBadge(count);
            alv.setTitleShow();
            alv.setExpand(false);
            addTabAccordion(alv);
            accordionViewList.add(alv);
        }
    }

    @Override
    protected void showFields() {
        // needAddToAccordion turns true at the first title field and stays true; av is the group
        // that receives later fields. Fields before any title leave av null, so they get a view
        // and a fieldMap entry but are placed on no page.
        boolean needAddToAccordion = false;
        AccordionView av = null;
        for (FieldEntity field : table.getFieldList()) {
            // 隐藏id
            if (field.getKeyName().equals("id")) {
                continue;
            }
            // 隐藏status
            if (field.getKeyName().equals("status")) {
                continue;
            }
            // 隐藏subcompany_id
            if (field.getKeyName().equals("subcompany_id")) {
                continue;
            }

            // 隐藏创建相关信息
            if (op.equals("Add") || op.equals("Modify")) {
                if (field.getKeyName().equals("create_entity")) {
                    continue;
                }
                if (field.getKeyName().equals("create_time")) {
                    continue;
                }

                if (field.getKeyName().equals("modify_entity")) {
                    continue;
                }
                if (field.getKeyName().equals("modify_time")) {
                    continue;
                }
            }

            // 隐藏的字段不做必填校验
            if (field.getHidden()) {
                field.setNotnull(false);
            }

            // 组标题
            if (field.getDataType().equals("title")) {
                // 手风琴,默认展开
                av = new AccordionView(page, field.getKeyName());
                av.setExpand(true);
                av.setTitle(field.getFieldName());
                // The group title is kept out of the accordion body, but setTitle above still
                // stores it for the tab label.
                av.setTitleHide();

                if (field.getHidden()) {
                    av.setVisibility(View.GONE);
                }
                // 组的状态判断，对应字段是否出现
                if (!field.isValidState(reviewState)) {
                    av.setTitleHide();
                }

                // Only a visible group gets a tab; a hidden title still becomes av, collects its
                // fields and is registered in accordionViewList, but has no page.
                if (av.getVisibility() == View.VISIBLE) {
                    addTabAccordion(av);
                    adapter.notifyDataSetChanged();
                }
                accordionViewList.add(av);

                needAddToAccordion = true;

                // Title fields never get a field view or a fieldMap entry.
                continue;
            }

            // 选择了自动填充的字段默认隐藏
            if (field.getAutoFill() != null) {
                // This hiding happens after the not-null reset above, so an autofilled field that
                // was not already hidden keeps its required flag.
                field.setHidden(true);
            }

            // 流程表在新增和修改时隐藏审批状态
            if (table.getIsFlow()) {
                // 隐藏审批状态
                if (field.getKeyName().equals("review_state")) {
                    if (op.equals("Add") || op.equals("Modify")) {
                        field.setHidden(true);
                    }
                }
            }

            // 不是这个状态显示的一律不显示
            if (!field.isValidState(reviewState)) {
                // Fields outside the current review state are skipped before a view is made, so
                // they are missing from fieldMap as well as from the page.
                continue;
            }

            // 字段项
            BaseFieldView field_view = createFieldView(field);
            if (field.getHidden()) {
                field_view.setVisibility(View.GONE);
            }

            // 这个隐藏和视觉隐藏不一样，不是Dismiss
            if (field.getHidden()) {
                field_view.setVisiable(false);
            } else {
                field_view.setVisiable(true);
            }

            // 有分组或者是从表时，去掉margin
            if (needAddToAccordion || formType == FormType.SLAVE) {
                // Margins are dropped for every field once any group has started, and for all
                // fields of a SLAVE form.
                field_view.hideMargin();
            }

            // 加载数据
            field_view.initData(this, table, field, op, reviewState);

            // 新增时自动带入默认值
            if (op.equals("Add") && field.getDefvalue() != null) {
                // 没有id时以显示值作为值
                String value = field.getDefvalue().getString("value");
                // Example: a default of {"value":"A"} with no id gives modValue("A","A");
                // {"value":"A","id":"7"} gives modValue("A","7").
                String id = field.getDefvalue().getString("id");
                if (id == null) {
                    field_view.modValue(value, value);
                } else {
                    field_view.modValue(value, id);
                }
            }

            // Each field view takes the full screen width and its own content height.
            field_view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil
                    .getInstance(page).getScreenWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 添加到容器表单中
            if (av!=null) {
                av.addView(field_view);
            }

            // 控件map
            fieldMap.put(field.getKeyName(), field_view);

            // The hidden flag is applied again after initData and modValue have run.
            if(field.getHidden()){
                field_view.setVisiable(false);
            }
        }
    }

    /**
     * Serves tabs and pages by position from tabAccordionViewList, so tab i always labels page i.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        @Override
        public int getCount() {
            return tabAccordionViewList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A given convertView is reused; the root of tab_top must be a TextView for the
                // cast below.
                convertView = page.getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            ScrollView view = tabAccordionViewList.get(position);
            AccordionView temp = (AccordionView) view.getChildAt(0);
            String title = temp.getTitle();
            textView.setText(title);

            // The tab width is the measured text width plus 30%, plus padding: 100 px of text with
            // 16 px padding gives (int)(130.0) + 16 = 146.
            int width = getTextWidth(textView);
            int padding = DensityUtil.dipToPix(page, 8);
            textView.setWidth((int) (width * 1.3f) + padding);
            return convertView;
        }

        private int getTextWidth(TextView textView) {
            int w = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                Paint paint;
                paint = textView.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // bounds.left plus the width gives the right edge of the drawn text measured from
                // its origin; a null view gives 0.
                w = bounds.left + bounds.width();
            }
            return w;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // The stored ScrollView itself is returned and convertView is ignored, so each page
            // exists as a single instance that keeps its state.
            return tabAccordionViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // After notifyDataSetChanged the pager asks each existing page for its position.
            // Returning the current index moves pages shifted by an insert, so a page at 1 reports
            // 2 once a tab is inserted before it. A page no longer in the list gets POSITION_NONE
            // and is removed.
            int index = tabAccordionViewList.indexOf(object);
            return index >= 0 ? index : PagerAdapter.POSITION_NONE;
        }
    }

}
