/*
 * An empty RelativeLayout subclass that only passes the context to its parent.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 表单布局
 *
 */
public class TableView extends RelativeLayout {

    public TableView(Context context) {
        super(context);
    }

}
