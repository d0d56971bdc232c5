/*
 * A footer strip for a paged list that shows the loading state and asks the list to load more when
 * tapped. The list reports its counts through notify, which stores them and rewrites both labels.
 * The click handler reads the same stored counts, so a tap calls ListView.loadMore only while the
 * list reports that fewer rows are loaded than exist.
 */
package cloud.melvono.xui.widget;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.ListView;

public class PagerView extends LinearLayout {

    private TextView labTitle;
    private TextView labRemark;

    private ListView listView;

    /**
     * Row counts from the last notify call: total rows available and rows loaded so far; both are
     * null until notify runs.
     */
    private Integer total;
    private Integer size;

    public PagerView(final BasePage page, ListView listView) {
        super(page);

        this.listView = listView;

        LayoutInflater inflater = (LayoutInflater) page.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_pager, this);

        labTitle = (TextView) findViewById(R.id.lab_title);
        labRemark = (TextView) findViewById(R.id.lab_remark);

        PagerView.this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Null-safe inequality: if total is null, load only when size is set; otherwise
                // load while total and size differ, e.g. 50 and 20 loads, 50 and 50 does not.
                if (total == null ? size != null : !total.equals(size)) {
                    PagerView.this.listView.loadMore();
                }

            }

        });
    }

    public void setLabTitleTxt(String txt) {
        if (labTitle != null) {
            labTitle.setText(txt);
        }

    }

    /**
     * Expects total to be non-null because it is compared by equals and unboxed.
     */
    public void notify(Integer total, Integer size) {

        this.total = total;
        this.size = size;

        if (total.equals(size)) {
            if (total == 0) {
                labTitle.setText("无相关数据");
            } else {
                labTitle.setText("数据加载完毕");
            }
            labRemark.setText(String.format("共计%d条数据", size));

        } else {
            labTitle.setText("加载更多数据");
            // For total 50 and size 20, the remark reports 30 rows remaining.
            labRemark.setText(String.format("剩余%d条数据", total - size));
        }

    }

}
