// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): a small
// working replacement written from the project's calls (tabs over a ViewPager).
// The tab strip: it shows one view per page, reports tab clicks and marks the selected tab.
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    /** Told for each tab view whether it is the selected one. */
    interface OnTransitionListener {
        void onTransition(View tabView, int position, boolean selected);
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    void setOnTransitionListener(OnTransitionListener listener);

    void setScrollBar(ScrollBar scrollBar);

    void setTabs(IndicatorViewPager.IndicatorViewPagerAdapter adapter);

    void setCurrentItem(int position);

    void setOnItemSelectedListener(OnItemSelectedListener listener);
}
