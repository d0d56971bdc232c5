/*
 * Footer row for a list that shows paging progress and loads the next page on tap. The owner calls
 * notify with the total count and the number loaded so far. notify stores both values and updates
 * the title and remark text. The click handler compares the stored values to decide whether to ask
 * the ListView to load more.
 */
package com.fenvevex.cloudapps.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.ListView;

/**
 * 分页窗体
 */
public class PagerView extends LinearLayout {
    private ListView listView;
    private TextView labTitle;
    private TextView labRemark;
    private Integer total;
    private Integer size;

    public PagerView(BasePage context, ListView listView) {
        super(context);
        this.listView = listView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_pager, this);
        this.labTitle = (TextView) findViewById(R.id.lab_title);
        this.labRemark = (TextView) findViewById(R.id.lab_remark);
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Integer total = PagerView.this.total;
                Integer size = PagerView.this.size;
                // Loads more only when total and size differ; both null counts as finished and one
                // null as not finished, so before the first notify a tap does nothing.
                if (total == null ? size != null : !total.equals(size)) {
                    PagerView.this.listView.loadMore();
                }
            }
        });
    }

    public void setLabTitleTxt(String text) {
        if (labTitle != null) {
            labTitle.setText(text);
        }
    }

    // 更新分页状态
    public void notify(Integer total, Integer size) {
        this.total = total;
        this.size = size;
        // == catches both null or the same boxed Integer, and equals catches equal values held in
        // distinct boxes.
        if (total == size || (total != null && total.equals(size))) {// 是否加载完
            if (total == 0) {
                labTitle.setText("无相关数据");
            } else {
                labTitle.setText("数据加载完毕");
            }
            // In this branch size equals total, so the count shown is the full total.
            labRemark.setText(String.format("共计%d条数据", size));
        } else {
            labTitle.setText("加载更多数据");
            // Shows how many rows are left; e.g. total 45 with size 20 shows 25 remaining.
            labRemark.setText(String.format("剩余%d条数据", total - size));
        }
    }
}
