package com.tencent.qcloud.tuikit.tuiconversation.bean;

import java.io.Serializable;

/**
 * One row of the conversation list, made from an IM conversation by ConversationUtils.
 */
public class ConversationInfo implements Serializable {
    /** Bundle key: true when the list opens its chats as finished (read-only) consultations. */
    public static final String IS_COMPLETED = "is_completed";

    /** IM conversation id: "group_" + group id or "c2c_" + user id. */
    public String conversationId;
    /** Group id, or the other user's id for a one-to-one chat. */
    public String id;
    public boolean isGroup;
    public String title;
    public int unRead;
    public boolean isTop;
    public String lastMessageText;
    /** Seconds since the epoch; 0 when there is no message. */
    public long lastMessageTime;
}
