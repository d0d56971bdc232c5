/*
 * Keeps one conversation's state: partner identity, cached message list, unread count, last
 * message text and last refresh time. addMessage and loadMessage keep the list, lastMessage and
 * freshTime consistent and hand storage to MessageUtil.
 */
package com.fenvevex.cloudapps.bean;

import android.content.Context;

import com.fenvevex.cloudapps.uitl.MessageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatEntity
{
    public Integer historyId;
    private String face;
    private String fromName;
    private String department;

    private int fromId = 0;
    private int unread = 0;
    private String lastMessage;
    private boolean loadAll = false;

    public int getUnread()
    {
        return unread;
    }

    public void setUnread(int unread)
    {
        this.unread = unread;
    }

    public String getFace()
    {
        return face;
    }

    public void setFace(String face)
    {
        this.face = face;
    }

    public String getDepartment()
    {
        return department;
    }

    public void setDepartment(String department)
    {
        this.department = department;
    }

    public int getFromId()
    {
        return fromId;
    }

    public void setFromId(int fromId)
    {
        this.fromId = fromId;
    }

    public String getFromName()
    {
        return fromName;
    }

    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }

    private List<MessageEntity> messageList = new ArrayList<MessageEntity>();
    /**
     * Set to the construction time and refreshed on every addMessage.
     */
    private Date freshTime = new Date();

    public List<MessageEntity> getMessageList()
    {
        return messageList;
    }


    public void setMessageList(List<MessageEntity> messageList)
    {
        this.messageList = messageList;
    }

    public Date getFreshTime()
    {
        return freshTime;
    }

    public void setFreshTime(Date freshTime)
    {
        this.freshTime = freshTime;
    }

    /**
     * Appends the message, stamps freshTime, records its text as lastMessage and saves it. Only
     * messages whose sender equals fromId raise unread; messages from any other sender leave the
     * count unchanged.
     */
    public void addMessage(Context ctx, MessageEntity entity)
    {
        this.freshTime = new Date();
        this.lastMessage = entity.getContent();
        this.messageList.add(entity);
        if (entity.getFrom() == fromId)
        {
            unread++;
        }
        //存到数据库
        MessageUtil.SaveMessage(ctx, entity);
    }

    public void loadMessage(Context ctx)
    {
        // MessageUtil.ListMessage is given this entity itself; afterwards the list's last element
        // supplies lastMessage.
        MessageUtil.ListMessage(ctx, this);

        //lastMessage存一份
        if (this.messageList.size() > 0)
        {
            this.lastMessage = this.messageList.get(this.messageList.size() - 1).getContent();
        }
    }

    public String getLastMessage()
    {
        // Null falls back to the placeholder text "<未联系>", so callers never receive null.
        return lastMessage == null ? "<未联系>" : lastMessage;
    }

    public void setLastMessage(String lastMessage)
    {
        this.lastMessage = lastMessage;
    }


    public boolean isLoadAll()
    {
        return loadAll;
    }

    public void setLoadAll(boolean loadAll)
    {
        this.loadAll = loadAll;
    }
}
