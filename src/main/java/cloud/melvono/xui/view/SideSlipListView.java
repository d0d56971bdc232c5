package cloud.melvono.xui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.widget.list.BaseListAdapter;

/**
 * 可侧滑的列表：向左滑动一行，把行右侧的操作按钮（R.id.unlock）滑出来，向右滑动或点击后收回
 */
public class SideSlipListView extends ListView {

    private boolean isAllowSideSlip = false;
    /**
     * At most one row is open at a time. This is the row whose content is scrolled to show its
     * button.
     */
    private View openView;
    private float downX, downY;
    private int touchSlop;

    public interface actionViewOnClickListener {
        void doUnclock(Object param);
    }

    public SideSlipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsAllowSideSlip(boolean isAllowSideSlip) {
        this.isAllowSideSlip = isAllowSideSlip;
        // Turning side slip off also closes any open row.
        if (!isAllowSideSlip) turnNormal();
    }

    public void setActionViewOnClickListener(actionViewOnClickListener listener) {
        // 把按钮的点击交给行的适配器（有页脚时适配器被包装）
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Adapters other than BaseListAdapter are ignored. The listener is not kept here, so call
        // this after setAdapter.
        if (adapter instanceof BaseListAdapter) {
            ((BaseListAdapter) adapter).setUnClockViewOnClickListener(listener);
        }
    }

    /**
     * 有打开的行时不响应行点击（先收回）
     */
    public boolean isAllowItemClick() {
        // This has a side effect: a tap while a row is open only closes that row and is not
        // treated as a row click.
        if (openView != null) {
            turnNormal();
            return false;
        }
        return true;
    }

    /**
     * 收回打开的行
     */
    public void turnNormal() {
        if (openView != null) {
            openView.scrollTo(0, 0);
            openView = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAllowSideSlip) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    // A swipe counts only if the horizontal move exceeds both the touch slop and
                    // the vertical move. Anything else goes through as a normal tap or scroll.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        // The row is taken from the down point, where the swipe began. For an
                        // invalid position, getChildAt returns null and nothing opens.
                        int position = pointToPosition((int) downX, (int) downY);
                        View row = getChildAt(position - getFirstVisiblePosition());
                        // Any open row is closed first, so a right swipe only closes rows.
                        turnNormal();
                        if (dx < 0 && row != null && row.findViewById(R.id.unlock) != null) {
                            openView = row;
                            // Scrolls the row content left by exactly the button's width.
                            openView.scrollTo(row.findViewById(R.id.unlock).getWidth(), 0);
                        }
                        // Turned into a cancel so ListView does not treat the release as a row
                        // click.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
