/*
 * Shows a titled grid of candidate entries that the user can switch on and off by tapping. The
 * constructor stores the context, list and title, then initView inflates the layout into this view
 * and binds the given list to a FastAdapter. Each tap flips the entity's show flag, redraws the
 * grid and updates mShowData, which records the entries switched on in this view. mShowData starts
 * empty, so an entry's first tap always switches it on, whatever flag it arrived with.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.bean.CommonEntity;
import com.fenvevex.cloudapps.view.adapter.FastAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速添加的候选列表
 */
public class FastCanList extends LinearLayout {
    Context                        setContext;
    /**
     * Held by reference, so the adapter and the click handler read the caller's list, and grid
     * positions index straight into it.
     */
    List<CommonEntity>             mListData;
    /**
     * Switched-on entries in tap order; contains and remove match entries through CommonEntity's
     * equals.
     */
    List<CommonEntity>             mShowData = new ArrayList<CommonEntity>();
    private FastAdapter            fastAdapter;
    String                         setTitle;
    /**
     * Result of the latest toggle, kept as a field because the anonymous listener assigns it.
     */
    boolean                        isClick = false;
    List<String>                   canTitleData;

    public FastCanList(Context context, List<CommonEntity> listData, String title) {
        super(context);
        this.setContext = context;
        this.mListData = listData;
        this.setTitle = title;
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // lookups below search its children.
        View canView = View.inflate(this.setContext, R.layout.fast_canlist, this);
        TextView canTitle = (TextView) canView.findViewById(R.id.fast_canlist_title);
        GridView canGridview = (GridView) canView.findViewById(R.id.fast_canlist_grid);
        canTitle.setText(this.setTitle);

        
        fastAdapter = new FastAdapter(this.mListData, this.setContext);
        canGridview.setAdapter(fastAdapter);
        // A transparent selector drops the default pressed highlight, so only what the adapter
        // draws marks an item.
        canGridview.setSelector(android.R.color.transparent);

        canGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            	// The tapped item's own state decides the toggle: it is shown when it is not yet
            	// recorded in mShowData.
            	CommonEntity bean = mListData.get(position);
            	isClick = !mShowData.contains(bean);
            	bean.setIsShow(isClick);
            	// Redraws the grid so the flag just set on bean shows at once.
            	fastAdapter.notifyDataSetChanged();
            	// Items are appended on a show tap and removed on a hide tap.
            	if(isClick){
            		mShowData.add(bean);
            		System.out.println("记录到的数据是："+mShowData.size()+"被添加的数据是："+bean.toString());
            	} else {
            		// Example: tapping one item twice adds it on the first tap (size 1) and
            		// removes it on the second (size 0), clearing its flag.
            		mShowData.remove(bean);
            	}
            }
        });
    }


}
