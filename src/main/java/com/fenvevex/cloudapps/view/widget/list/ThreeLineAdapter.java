/*
 * Multi-line list that keeps the base row's title and subtitles, hides the icon and, when asked at
 * construction, shows the checkbox. When an unlock listener is set, the row's unlock view reports
 * the bound item to it.
 */
package com.fenvevex.cloudapps.view.widget.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// 多线列表
public class ThreeLineAdapter extends BaseListAdapter {
    public static Integer Height = 60;
    boolean haveCheckBox;

    public ThreeLineAdapter(Activity context) {
        super(context);
    }

    public ThreeLineAdapter(Activity context, boolean haveCheckBox) {
        super(context);
        this.haveCheckBox = haveCheckBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 此处是获取视图；如果convertView中没有，就新建一个；这样可以节约资源；
        View view = super.getView(position, convertView, parent);
        BaseViewHolder holder = (BaseViewHolder) view.getTag();
        // The checkbox is only ever made visible here; when the flag is false, the row keeps
        // whatever the base adapter set.
        if (haveCheckBox) {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        holder.icon.setVisibility(View.GONE);
        // The click handler is replaced on each bind, so a recycled row reports the item at its
        // current position.
        if(unClockViewOnClickListener != null){
            holder.unlocking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unClockViewOnClickListener.doUnclock(getItem(position));
                }
            });
        }

        return view;
    }


}
