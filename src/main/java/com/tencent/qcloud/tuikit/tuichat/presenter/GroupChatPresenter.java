/*
 * Reuses all of ChatPresenter's list handling and changes only its four IM hooks, so the chat id
 * is used as a group id for loading history, sending, filtering incoming messages and marking
 * read.
 */
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

/**
 * The messages of a group chat (a consultation group).
 */
public class GroupChatPresenter extends ChatPresenter {
    @Override
    protected void loadHistory(int count, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), count, null, callback);
    }

    @Override
    protected void send(V2TIMMessage message, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager.getMessageManager().sendMessage(message, null, chatInfo.getId(), callback);
    }

    @Override
    protected boolean isOfThisChat(V2TIMMessage message) {
        // Any message carrying this group's id counts, whoever sent it.
        return chatInfo.getId().equals(message.getGroupID());
    }

    @Override
    protected void markRead() {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), logOnError("markGroupMessageAsRead"));
    }
}
