package cloud.melvono.xui.widget.grid;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cloud.melvono.xui.entity.AURL;
import cloud.melvono.xui.widget.cell.GridAdapter;

import java.util.List;

/**
 * 快捷菜单网格：每格一个图标和标题，点击打开该链接
 */
public class GridView extends android.widget.GridView {

    private GridAdapter adapter;

    public GridView(Context context) {
        super(context);
    }

    public void setColumns(int columns) {
        setNumColumns(columns);
    }

    public void bindData(final List<AURL> list) {
        adapter = new GridAdapter(getContext(), list);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list passed to bindData. refresh shows only changes
                // made to that same list.
                list.get(position).click(getContext());
            }
        });
    }

    public void refresh() {
        // Call only after bindData; adapter is null until then.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在页面中按全部内容展开，不单独滚动
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
