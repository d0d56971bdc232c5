/*
 * Defines a RelativeLayout subclass that has only a context constructor and no behaviour of its
 * own.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 数据表页面
 */
public class TableView extends RelativeLayout {


    public TableView(Context context) {
        super(context);


    }


}
