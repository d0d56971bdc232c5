// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): a small
// working replacement written from the project's calls (tabs over a ViewPager).
// The mark drawn under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {
    void draw(Canvas canvas, int left, int right, int bottom);
}
