/*
 * A swipeable pager of full-size images. Each constructor binds a ViewPagerAdapter to the
 * imageViews list. addImage and addDefault append a stretched image to that list and notify the
 * adapter, so the new page appears at the end.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cloud.melvono.xui.widget.cell.ViewPagerAdapter;
import cloud.melvono.xui.widget.image.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends ViewPager {

	private ViewPagerAdapter adapter;

	private List<View> imageViews = new ArrayList<View>();

	private Integer interval = 5000;

    private Context context;

    public CarouselView(Context context) {
        super(context);
        this.context = context;
        adapter = new ViewPagerAdapter(imageViews);
        setAdapter(adapter);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adapter = new ViewPagerAdapter(imageViews);
        setAdapter(adapter);
    }

    /**
     * Makes an image from a resource id and adds it as the last page.
     */
    public void addDefault(int rid) {
        ImageView imageView = new ImageView(context);
        imageView.setRid(rid);
        addImage(imageView);
    }

    public void addImage(ImageView imageView) {
        LinearLayout.LayoutParams mParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(mParams);
        // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        imageViews.add(imageView);
        adapter.notifyDataSetChanged();
    }

    public void setCurrentPage(int position) {
        setCurrentItem(position);
    }

}
