/*
 * Holds one process-wide MessageUI, created lazily by the synchronized getInstance(), which stores
 * an optional emoji information provider. Callers register an EaseEmojiconInfoProvider with
 * setEmojiconInfoProvider and read it back with getEmojiconInfoProvider; until one is set, the
 * getter returns null. The provider maps emoji identity codes to EaseEmojicon entries and supplies
 * a mapping from text to resource.
 */
package cloud.melvono.chat.util;

import cloud.melvono.chat.entity.EaseEmojicon;

import java.util.Map;

public class MessageUI
{
    private static MessageUI instance = null;

    public static synchronized MessageUI getInstance()
    {
        if (instance == null)
        {
            instance = new MessageUI();
        }

        return instance;
    }

    /**
     * Emojicon 扩展信息的处理接口
     */
    public interface EaseEmojiconInfoProvider
    {
        /**
         * Get EaseEmojicon  by emoji string
         *
         * @param emojiconIdentityCode
         */
        EaseEmojicon getEmojiconInfo(String emojiconIdentityCode);

        /**
         * get the mapping of the emoji and resource
         */
        Map<String, Object> getTextEmojiconMapping();
    }

    private EaseEmojiconInfoProvider emojiconInfoProvider;

    /**
     * 获取扩展的Emojicon信息处理接口
     */
    public EaseEmojiconInfoProvider getEmojiconInfoProvider()
    {
        return emojiconInfoProvider;
    }

    /**
     * 设置扩展的Emojicon 信息处理接口
     *
     * @param emojiconInfoProvider
     */
    public void setEmojiconInfoProvider(EaseEmojiconInfoProvider emojiconInfoProvider)
    {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }
}
