/*
 * Builds the main tabbed screen. Each TabPageItem in pageItems becomes a tab, with an indicator
 * inflated from tab_widget_view and content that is an activity started from the item's class,
 * carrying its params as string extras. After the tabs exist, a posted runnable caches each
 * indicator's icon, label and badge views and installs a tab-change listener. That listener swaps
 * icons and label colours and slides the cursor image. Badge counts are stored on the
 * BaseApplication: UpdateBadge fetches them from the server, and setBadges, handler message 1 and
 * appNotify push them into the badge views on the UI thread.
 */
package cloud.melvono.xui.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.chat.ChatData;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.app.BaseTabActivity;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.TabPageItem;
import cloud.melvono.xui.widget.toolbar.AnimationTabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabsPage extends BaseTabActivity {
    /**
     * Tab indices used by setBadges; they index the badges array, so a value at or above the tab
     * count is skipped by setTabBadge.
     */
    public static Integer TAB_HOME = 0;
    public static Integer TAB_CHAT = 1;
    public static Integer TAB_TASK = 3;
    private BaseApplication app;
    private TextView[] badges;
    private ImageView cursor;// 动画图片
    private ImageView[] icons;
    private TextView label;
    private TextView[] labels;
    /**
     * Half the per-tab cursor step: onPageSelected moves the cursor by offset * 2 for each tab
     * index.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Tab shown before the next change; the listener uses it to reset the old tab's icon and
     * label, then onPageSelected overwrites it.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Tabs to build, in order; a tab's position here is its tab tag, its index into icons, labels
     * and badges, and its key for getImageId, and the list must be filled before onCreate calls
     * InitTabs.
     */
    protected List<TabPageItem> pageItems = new ArrayList<TabPageItem>();
    private AnimationTabHost mTabHost;
    private TabWidget mTabWidget;
    // 通知ID
    private int noticeId = -1;
    /**
     * Preferences read once in onCreate for the two flags below.
     */
    private SharedPreferences userpwd;
    Boolean email_enable;
    Boolean show_contact;

    // 收到消息 1 时刷新角标
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; any thread may send 1, since setTabBadge posts its
            // view changes to the UI thread itself.
            if (msg.what == 1) {
                setBadges();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userpwd = this.getSharedPreferences("userpwd", MODE_PRIVATE);
        email_enable = userpwd.getBoolean("email_enable", false);
        show_contact = userpwd.getBoolean("show_contact", false);
        // Must follow setContentView because it looks up R.id.cursor in the inflated layout.
        InitImageView();
        // 获得TabWidget
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // 获得Tabhost
        mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
        // Even with a 0 delay, the runnable runs only after onCreate returns, so InitTabs has
        // already added every tab and app is already set when initBottomMenu scans the tab
        // children and the badge callback uses app.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initBottomMenu();
                UpdateBadge();
            }

        }, 0);
        // Needs mTabHost from the lookup above, since each tab is added to it.
        InitTabs();
        app = (BaseApplication) getApplicationContext();
        // Registers this page on the application object.
        app.setMainPage(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; the tabs are not
        // rebuilt.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests badge counts through AppAction.Badge; on id 200 the home and task counts come from
     * params (null when absent) and the chat count from ChatData.LoadUnread, all stored on the
     * application before setBadges draws them, while other ids leave counts and views unchanged.
     */
    private void UpdateBadge() {
        AppAction.Badge(this, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject responseBody) {
                if (responseBody.getInt("id") == 200) {
                    Integer home = responseBody.getJSONObject("params").getInteger("home", null);
                    app.setBadgeHome(home);
                    Integer task = responseBody.getJSONObject("params").getInteger("task", null);
                    app.setBadgeTask(task);
                    app.setBadgeChat(ChatData.LoadUnread());
                    setBadges();
                }
            }
        });
    }

    /**
     * 初始化图片的位移像素
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Matrix matrix = new Matrix();
        // Places the cursor at x = offset before any animation runs.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void initBottomMenu() {
        // One child per tab added by InitTabs, so the three arrays share indices with pageItems
        // and the tab tags.
        int viewCount = mTabWidget.getChildCount();

        icons = new ImageView[viewCount];
        labels = new TextView[viewCount];
        badges = new TextView[viewCount];

        for (int i = 0; i < icons.length; i++) {
            View v = mTabWidget.getChildAt(i);
            icons[i] = (ImageView) v.findViewById(R.id.main_activity_tab_image);
            labels[i] = (TextView) v.findViewById(R.id.main_activity_tab_text);
            badges[i] = (TextView) v.findViewById(R.id.main_activity_tab_badge);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tags are the decimal tab index set in setIndicator; currIndex still holds the
                // previous tab here, so the old tab is greyed before onPageSelected overwrites it.
                final int tabID = Integer.valueOf(tabId);
                icons[currIndex].setImageResource(getImageId(currIndex, false));
                icons[tabID].setImageResource(getImageId(tabID, true));
                labels[currIndex].setTextColor(getResources().getColor(R.color.gray));
                labels[tabID].setTextColor(getResources().getColor(R.color.textBlue));
                onPageSelected(tabID);

            }
        });
    }

    // 页卡图标资源（选中/未选中）
    private int getImageId(int index, boolean isSelect) {
        // Throws IndexOutOfBoundsException when index is not a position in pageItems.
        TabPageItem page = pageItems.get(index);
        return isSelect ? page.iconSelect : page.iconNormal;
    }

    // 切换到第几页时移动光标
    public void onPageSelected(int position) {
        int one = offset * 2;// 页卡1 -> 页卡2 偏移量
        // Example: with offset 40, one is 80, so moving from tab 0 to tab 2 animates x from 0 to
        // 160.
        Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
        currIndex = position;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    /**
     * Each call is logged and skipped until the deferred initBottomMenu has created the badges
     * array.
     */
    public void setBadges() {
        // 更新聊天消息
        setTabBadge(TAB_CHAT, app.getBadgeChat());
        // 更新当前任务
        setTabBadge(TAB_TASK, app.getBadgeTask());
        // 更新门户模块
        setTabBadge(TAB_HOME, app.getBadgeHome());
    }

    public void setTabBadge(final Integer id, final Integer value) {
        // Covers both the deferred initialisation and ids past the tab count, e.g. TAB_TASK 3 with
        // only three tabs is logged and skipped.
        if (badges != null&&badges.length>id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null, zero and negative counts hide the badge with INVISIBLE, which keeps
                    // its space in the layout; a count of 5 shows "5".
                    if (value != null && value > 0) {
                        badges[id].setVisibility(View.VISIBLE);
                        badges[id].setText(String.valueOf(value));
                    } else {
                        badges[id].setVisibility(View.INVISIBLE);
                    }
                    // Makes the tab widget re-measure after the badge text or visibility changes.
                    mTabWidget.requestLayout();
                }
            });
        } else {
            Log.e("TabsPage", "badges数组未初始化");
        }
    }

    private void InitTabs() {
        // Only tab 0 starts with the selected icon and blue label, matching currIndex's initial
        // value of 0.
        int tabIndex = 0;
        for (TabPageItem page : pageItems) {
            Intent it0 = new Intent(this, page.clazz);
            for (Map.Entry<String, String> item : page.params.entrySet()) {
                it0.putExtra(item.getKey(), item.getValue());
            }
            setIndicator(page.title, tabIndex, it0, tabIndex == 0);
            tabIndex++;
        }
        mTabHost.setOpenAnimation(true);
    }

    /**
     * 添加带图标和标题的页卡
     */
    public void setIndicator(String tabtitle, int tabId, Intent tabintent, boolean tabIsselect) {
        View localView = null;
        // Relies on pageItems.get(tabId), so tabId must be the item's position in the list.
        int image_id = getImageId(tabId, tabIsselect);
        LayoutInflater inflater = LayoutInflater.from(mTabHost.getContext());
        localView = inflater.inflate(R.layout.tab_widget_view, null);
        ImageView i1 = (ImageView) localView.findViewById(R.id.main_activity_tab_image);
        i1.setImageResource(image_id);
        // The field is overwritten for every tab and ends up holding the last tab's label.
        label = (TextView) localView.findViewById(R.id.main_activity_tab_text);
        label.setText(tabtitle);
        if (tabIsselect) {
            label.setTextColor(getResources().getColor(R.color.textBlue));
        } else {
            label.setTextColor(getResources().getColor(R.color.gray));
        }
        // The change listener parses this tag back with Integer.valueOf.
        String str = String.valueOf(tabId);

        TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(str).setIndicator(localView).setContent(tabintent);
        mTabHost.addTab(localTabSpec);
    }

    public void setCurrentTab(int id) {
        // Ids at or beyond the tab count are ignored instead of being passed to the TabHost.
        if (mTabHost.getTabCount() > id) {
            mTabHost.setCurrentTab(id);
        }
    }

    @Override
    public void appNotify() {
        // Redraws badges from the counts already stored on the application, without a new server
        // request.
        setBadges();
    }
}
