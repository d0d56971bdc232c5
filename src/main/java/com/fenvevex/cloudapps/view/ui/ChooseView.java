/*
 * Two-option toggle between a lock and an unlock text view, with unlock selected at start. Tapping
 * the unselected view swaps both selected states and reports the new choice to an optional
 * listener. Tapping the view that is already selected does nothing. The isLeftSelected flag tracks
 * the selection inversely and gates each branch of onClick.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;

public class ChooseView extends LinearLayout implements View.OnClickListener {

    private TextView mTvLock;
    private TextView mTvUnlock;
    /**
     * Despite its name, true while the right-hand (unlock) view is selected, as at start.
     */
    private boolean isLeftSelected = true;

    private OnSelectedListener mListener;

    public ChooseView(Context context) {
        this(context, null);
    }

    public ChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_choose, this);
        mTvLock = (TextView) findViewById(R.id.view_tv_lock);
        mTvUnlock = (TextView) findViewById(R.id.view_tv_unlock);
        // Starts with unlock selected, which matches the initial true value of isLeftSelected.
        mTvUnlock.setSelected(true);

        mTvLock.setOnClickListener(this);
        mTvUnlock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Example: from the start state, tapping lock passes the true check, selects lock, reports
        // true and sets the flag to false, so a second lock tap is ignored until unlock is tapped.
        if (v == mTvLock) {
            if (isLeftSelected) {
                mTvLock.setSelected(true);
                mTvUnlock.setSelected(false);
                if (mListener != null) {
                    // The listener is told the left (lock) view is now the selected one.
                    mListener.onSelected(true);
                }
                isLeftSelected = false;
            }
        } else if (v == mTvUnlock) {
            if (!isLeftSelected) {
                mTvLock.setSelected(false);
                mTvUnlock.setSelected(true);
                if (mListener != null) {
                    mListener.onSelected(false);
                }
                isLeftSelected = true;
            }
        }
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.mListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        /**
         * The argument is true when the lock view has just become selected and false when unlock
         * has.
         */
        public void onSelected(boolean isLeftSelected);
    }

}
