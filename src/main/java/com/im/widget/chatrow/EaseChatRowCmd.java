/*
 * Shows a command message as a chat bubble. It picks the sent or received layout by direction and
 * reads the text body as JSON. The "text" field of that JSON is shown with emoticons turned into
 * spans. For sent messages, it also registers the send callback and switches the progress bar and
 * status icon to match the send status.
 */
package com.im.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.im.bean.EMMessage;
import com.im.bean.EMTextMessageBody;
import com.im.util.EaseSmileUtils;
import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.util.CloudJsonObject;

/**
 * CMD消息自定义气泡
 */
public class EaseChatRowCmd extends EaseChatRow {

    /**
     * This is set in onFindViewById, so that must run before onSetUpView or the setText call
     * fails.
     */
    private TextView contentView;

    public EaseChatRowCmd(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Only RECEIVE gets the received layout; any other direction uses the sent layout.
        inflater.inflate(message.getDirect() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_cmd : R.layout.ease_row_sent_cmd, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // The body text must be JSON for the command content to show.
        CloudJsonObject body = CloudJsonObject.Parse(txtBody.getMessage());
        // The string concatenation turns a null result into the text "null" rather than passing
        // null on.
        Spannable span = EaseSmileUtils.getSmiledText(context, ""+body.getString("text"));
        // 设置内容
        contentView.setText(span, TextView.BufferType.SPANNABLE);
        handleTextMessage();
    }

    /**
     * 文本消息
     *
     */
    protected void handleTextMessage() {

        // Only sent messages get the callback and indicators. CREATE and FAIL leave the status
        // icon showing, INPROGRESS shows only the spinner, and SUCCESS hides both.
        if (message.getDirect() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.getStatus()) {
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS: // 发送成功
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:

                    break;
            }
        } else {
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            }

        }
    }

    @Override
    protected void onUpdateView() {
        // This refreshes the whole list through the adapter, not just this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {

    }
}
