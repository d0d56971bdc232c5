/*
 * Pages through images in a ViewPager whose adapter is built over the imageViews list. Each added
 * image is stretched to fill the page and the adapter is notified so the new page appears.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.view.widget.cell.ViewPagerAdapter;
import com.fenvevex.cloudapps.view.widget.image.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends ViewPager {
    private ViewPagerAdapter adapter;
    private List<View> imageViews = new ArrayList<View>();
    private Context context;
    private Integer interval = 5000;

    public CarouselView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        adapter = new ViewPagerAdapter(imageViews);
        setAdapter(adapter);
    }

    public void addDefault(int rid) {
        ImageView image = new ImageView(context);
        // Wraps a resource id in the project's ImageView and adds it like any other page.
        image.setRid(rid);
        addImage(image);
    }

    public void addImage(ImageView image) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(mParams);
        // FIT_XY stretches the image to the page bounds without keeping its aspect ratio.
        image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        imageViews.add(image);
        // Tells the adapter built over imageViews that a page was added, so the pager picks it up.
        adapter.notifyDataSetChanged();
    }
}
