/*
 * Shows the conversation list page. It fills a ChatListView from ChatData.ListChat() and keeps the
 * app-wide chat badge in step with ChatData.LoadUnread(). The list is rebuilt in one fixed order:
 * reload ChatData.chatList from DbAction.ListChat(), copy ChatData.ListChat() into chats, then
 * build a new ChatAdapter; this runs on resume, on pull-to-refresh and after a delete.
 * notifyChatList() is the shared step that refreshes the badge and the empty view, and appNotify()
 * sends it to the handler's thread. Tapping a row opens ChatPage; a long press offers mark-read or
 * delete.
 */
package cloud.melvono.chat.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cloud.melvono.action.ChatAction;
import cloud.melvono.action.DbAction;
import cloud.melvono.action.chat.ChatData;
import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.chat.R;
import cloud.melvono.chat.widget.adapter.ChatAdapter;
import cloud.melvono.chat.widget.view.ChatListView;
import cloud.melvono.chat.widget.view.LoadingView;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.xui.entity.AURL;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.MenuView;
import cloud.melvono.xui.widget.button.TopButton;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BasePage
{
    /**
     * Rows backing the adapter. The click handlers read a list position p as chats.get(p - 1), and
     * setNoDataView() checks its size.
     */
    private List<ChatEntity> chats;
    private ChatListView mCustomListView;
    private ChatAdapter adapter;
    private MenuView menuWindow;
    private LoadingView mLoadingView;
    /**
     * Created at the end of onCreate, after the first notifyChatList() and loadUnreadMessage();
     * appNotify() posts to it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseApplication.self.setMsgPage(this);

        // Inflates the conversation layout with no parent, then adds it to the base page's custom
        // container.
        View homeView = View.inflate(getApplicationContext(), R.layout.activity_conversation, null);
        LinearLayout viewCustom = getCustomView();
        viewCustom.addView(homeView);

        // findView() must run before init(), which attaches the adapter and listeners to
        // mCustomListView. init() must run before notifyChatList(), which needs adapter and
        // mLoadingView.
        findView();
        init();
        notifyChatList();

        // Fetches messages from the server; its callback calls notifyChatList() again once the
        // response arrives.
        loadUnreadMessage();

        // A Handler built with no Looper argument binds to the Looper of the thread running
        // onCreate, so handleMessage runs on that thread.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // what == 1 is the code sent by appNotify(); other values are ignored.
                    case 1:
                        notifyChatList();
                        break;
                }
            }
        };
    }

    private void findView()
    {
        //查找自定义控件ID
        mCustomListView = (ChatListView) findViewById(R.id.lv_news);
        mLoadingView = (LoadingView) findViewById(R.id.loading);
    }

    private void init()
    {
        getTitleBar().getLeftButton().setVisibility(View.GONE);
        setTitle("消息");

        TopButton btn = new TopButton(this);
        btn.setIcon(R.drawable.icon_menu);

        // The menu is rebuilt on every tap, so initMenu() has to run before showMenu(v) reads
        // menuWindow.
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 实例化菜单
                initMenu();
                // 显示窗口
                showMenu(v);
            }
        });

        getTitleBar().addButton(btn);

        // The first rows come from ChatData.ListChat() as already held; unlike onResume, this step
        // does not reload ChatData.chatList from the database first.
        chats = ChatData.ListChat();

        adapter = new ChatAdapter(this, chats, mCustomListView);
        mCustomListView.setAdapter(adapter);

        //设置监听器
        mCustomListView.setOnRefreshListener(new ChatListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The server fetch's callback only refreshes the badge. The list below is rebuilt
                // at once from the database, without waiting for that response.
                ChatAction.LoadMsg(new HttpRequest.OnHttpResponse()
                {
                    @Override
                    public void httpResponse(CloudJsonObject response)
                    {
                        BaseApplication.self.notifyBadge();
                    }
                });

                // ChatData.chatList is reloaded from the database before ListChat() is read, so
                // the new chats list reflects the stored rows.
                ChatData.chatList = DbAction.ListChat();

                chats = ChatData.ListChat();

                // A new adapter is built around the fresh chats reference and set on the list
                // before notifyChatList() runs.
                adapter = new ChatAdapter(MessageActivity.this, chats, mCustomListView);
                mCustomListView.setAdapter(adapter);
                notifyChatList();

                //收起下拉刷新的view
                mCustomListView.onRefreshComplete();
            }
        });

        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The click position is taken as one past the index in chats, so position 1 opens
                // chats.get(0).
                ChatEntity chat = chats.get(position - 1);

                Intent it = new Intent(MessageActivity.this, ChatPage.class);

                // Single chats pass the user id and group chats pass the group id, both under the
                // "id" key; the "type" extra records which kind it is.
                if (chat.getChatType() == ChatEntity.ChatType.Single)
                {
                    it.putExtra("id", chat.getUserId());
                    it.putExtra("type", "Single");
                }
                else
                {
                    it.putExtra("id", chat.getGroupId());
                    it.putExtra("type", "Group");
                }

                // Request code 1; onActivityResult does not check it.
                startActivityForResult(it, 1);
            }
        });

        //消息菜单点击事件
        mCustomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id)
            {
                // Uses the same one-off offset as the click handler. The variable is final so the
                // action sheet callback can use it.
                final ChatEntity chat = chats.get(index - 1);

                new AlertView("选择", null, "取消", null,
                        new String[]{"标为已读", "删除该聊天"},
                        MessageActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(Object object, int position)
                    {
                        // position is the index in the options array: 0 marks all of the chat's
                        // messages as read, 1 deletes the chat.
                        switch (position)
                        {
                            case 0:
                                chat.markAllMessagesAsRead();
                                notifyChatList();
                                break;
                            case 1:
                                // After the delete, the same reload sequence as pull-to-refresh
                                // runs: database, ChatData, chats, a new adapter, then the badge
                                // and the empty view.
                                DbAction.DelChat(chat);
                                ChatData.chatList = DbAction.ListChat();

                                chats = ChatData.ListChat();

                                adapter = new ChatAdapter(MessageActivity.this, chats, mCustomListView);
                                mCustomListView.setAdapter(adapter);
                                notifyChatList();
                                break;
                        }
                    }
                }).show();

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        //关闭上拉刷新
        mCustomListView.setCanLoadMore(false);
    }

    private void initMenu()
    {
        // Each entry has a label, a target URL, an icon and a result id (1 for contacts, 2 for
        // groups); the contact entry also adds mode=action as a parameter.
        List<AURL> menuUrls = new ArrayList<>();

        AURL contactUrl = new AURL(this, "联系人", "api.do?op=toList&cloud=user[contact]");
        contactUrl.putParam("mode", "action");
        contactUrl.setIcon(R.drawable.news_contact);
        contactUrl.setResultId(1);
        menuUrls.add(contactUrl);

        AURL groupUrl = new AURL(this, "我的群组", "web://advance/uc/groupchat/my_groups.jsp");
        groupUrl.setIcon(R.drawable.icon_crm);
        groupUrl.setResultId(2);
        menuUrls.add(groupUrl);

        // A fresh MenuView replaces any earlier one each time the menu button is tapped.
        menuWindow = new MenuView(this);
        menuWindow.bindData(menuUrls);
    }

    public void showMenu(View view)
    {
        // menuWindow starts null, so initMenu() must have run before this.
        menuWindow.show(view);
    }

    /**
     * 刷新消息未读数
     */
    public void notifyChatList()
    {
        //消息未读数
        int badge = ChatData.LoadUnread();
        // The unread total from ChatData.LoadUnread() becomes the app-wide chat badge before the
        // badge display is refreshed.
        BaseApplication.self.setBadgeChat(badge);
        BaseApplication.self.notifyBadge();

        // Redraws rows from the adapter's current list, then shows or hides the empty view based
        // on chats.
        adapter.notifyDataSetChanged();
        setNoDataView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Same sequence as pull-to-refresh. It runs each time the page returns to the foreground,
        // including after ChatPage closes.
        ChatAction.LoadMsg(new HttpRequest.OnHttpResponse()
        {
            @Override
            public void httpResponse(CloudJsonObject response)
            {
                BaseApplication.self.notifyBadge();
            }
        });

        ChatData.chatList = DbAction.ListChat();
        chats = ChatData.ListChat();
        adapter = new ChatAdapter(this, chats, mCustomListView);
        mCustomListView.setAdapter(adapter);
        notifyChatList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the started page finishes without setting a result intent.
        if (data != null)
        {
            String result = data.getExtras().getString("result");

            // Any non-null "result" extra opens a single chat with the returned id and phone.
            // Otherwise only the badge refresh below runs.
            if (result != null)
            {
                Intent intent = new Intent(this, ChatPage.class);
                intent.putExtra("id", data.getExtras().getString("id"));
                intent.putExtra("type", "Single");
                intent.putExtra("phone", data.getExtras().getString("phone"));

                startActivityForResult(intent, 1);
            }
        }

        // Runs for every returned result, whether or not a chat was opened.
        BaseApplication.self.notifyBadge();
    }

    private void loadUnreadMessage()
    {
        // Unlike the refresh and resume fetches, this callback refreshes the whole list view, not
        // only the badge.
        ChatAction.LoadMsg(new HttpRequest.OnHttpResponse()
        {
            @Override
            public void httpResponse(CloudJsonObject response)
            {
                notifyChatList();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sends the main page's task to the background instead of closing this page, and
        // returning true consumes the key. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            app.getMainPage().moveTaskToBack(true); //屏蔽掉back键
        else
            return super.onKeyDown(keyCode, event);

        return true;
    }

    @Override
    public void appNotify()
    {
        // Posting a message rather than calling notifyChatList() directly moves the work onto the
        // handler's thread.
        Message msg = new Message();
        msg.what = 1;

        handler.sendMessage(msg);
    }

    /********************************************* 检测是否有数据 *****************************************************/

    /**
     * 检测是否有数据，并进行页面设置
     */
    private void setNoDataView()
    {
        // An empty chats list shows mLoadingView with an empty-state text; any rows hide it.
        if (chats.size() > 0)
        {
            mLoadingView.setVisibility(View.GONE);
        }
        else
        {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText("暂时没有新消息");
        }
    }
}
