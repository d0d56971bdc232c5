/*
 * Renders one feature entry of a navigation menu from a CloudJsonObject: an icon sized from the
 * screen width and chosen by the cloud parsed from the feature's url, plus its key_name as the
 * label. A click parses the url again, applies the feature's defquery and lets PageUri start the
 * target page from the given activity. A touch listener colours the item orange while it is
 * pressed and white on release or cancel.
 */
package com.fenvevex.cloudapps.view.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.util.IconManager;
import cloud.melvono.xui.entity.PageUri;

import com.fenvevex.cloudapps.R;

public class NavMenuItem extends LinearLayout {

    public NavMenuItem(final Activity context, final CloudJsonObject jfeature) {
        super(context);
        // 加载布局文件
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nav_menu_item, this);
        // 根据屏幕宽度设置图标的大小
        ImageView icon = (ImageView) findViewById(R.id.icon_feature);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screen_width = wm.getDefaultDisplay().getWidth();
        // Integer arithmetic multiplies before dividing, giving a fifth of the width left after 60
        // pixels; e.g. a 1080 px screen yields (1080 - 60) * 8 / 40 = 204.
        int icon_size = (screen_width - 60) * 8 / 40;
        LinearLayout.LayoutParams iconlp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        iconlp.weight = icon_size;
        iconlp.height = icon_size;
        icon.setLayoutParams(iconlp);
        // 设置图标
        PageUri uri = new PageUri(jfeature.getString("url"));
        IconManager.setCloudIcon(context, icon, uri.getCloud());
        // 设置图标的标题
        TextView title = (TextView) findViewById(R.id.lab_title);
        title.setText(jfeature.getString("key_name"));

        this.setOnClickListener(new OnClickListener() {// 添加单击事件
            public void onClick(View v) {
                // A fresh PageUri is built on each click, so the defquery set here never touches
                // the one used to pick the icon.
                PageUri uri = new PageUri(jfeature.getString("url"));
                uri.setDefQuery(jfeature.getString("defquery"));
                uri.start(context);
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NavMenuItem.this.setBackgroundResource(R.color.orange);
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    NavMenuItem.this.setBackgroundResource(R.color.white);
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the press colour changes.
                return false;
            }
        });
    }
}
