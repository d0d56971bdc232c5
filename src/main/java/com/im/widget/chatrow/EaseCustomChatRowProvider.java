package com.im.widget.chatrow;

import android.widget.BaseAdapter;

import com.im.bean.EMMessage;

/**
 * 自定义气泡提供者
 */
public interface EaseCustomChatRowProvider {
    /**
     * 自定义聊天项的类型数目
     * @return 总项目类型数目
     */
    int getCustomChatRowTypeCount();

    /**
     * 返回自定义聊天项的类型
     *
     * @param message
     * @return 注意，从类型0到chatrowtypecount - 1可以重用
     */
    int getCustomChatRowType(EMMessage message);

    /**
     * 返回自定义视图
     * @param message
     * @param position
     * @param adapter
     * @return 自定义聊天项实例
     */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
