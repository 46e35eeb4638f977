/*
 * Holds one chat's messages in a single list that it hands to the MessageAdapter, so every load,
 * send or incoming message changes that list and then tells the adapter. setChatInfo must be
 * called first, since loading, sending, filtering and marking read all use the chat's id.
 * Listening for new messages starts only after loadMessages has succeeded, and ends with
 * stopListening or clearMessageList. The four protected instance hooks at the end target a
 * one-to-one chat; a subclass overrides them to reuse the list handling for another kind of chat.
 */
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the messages of one chat: loads the latest from the IM, sends, receives new ones while
 * listening, and marks the chat read. This class talks one-to-one; GroupChatPresenter talks to a
 * group.
 */
public class ChatPresenter {
    private static final String TAG = ChatPresenter.class.getSimpleName();
    /**
     * Most messages fetched in one load; nothing older than these is loaded.
     */
    private static final int LOAD_COUNT = 100;

    protected ChatInfo chatInfo;
    private final List<MessageInfo> messageList = new ArrayList<>();
    private MessageAdapter adapter;

    /**
     * Drops messages that arrive while no chat is set or that belong to another chat; each
     * accepted one is appended and a read mark is sent for the chat straight away.
     */
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo != null && isOfThisChat(msg)) {
                addMessage(new MessageInfo(msg));
                markRead();
            }
        }
    };

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    /**
     * The adapter gets this very list object, so later clears and adds show up there once
     * onDataChanged is called; the adapter must not be null.
     */
    public void setMessageAdapter(MessageAdapter adapter) {
        this.adapter = adapter;
        adapter.setDataSource(messageList);
    }

    /** Loads the latest messages, marks them read and listens for new ones. */
    public void loadMessages(IUIKitCallback<List<MessageInfo>> callback) {
        loadHistory(LOAD_COUNT, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> newestFirst) {
                // Cleared first, so a second load replaces the list instead of appending to it.
                messageList.clear();
                // Reverses the returned order: a page returned as [m3, m2, m1] is stored as [m1,
                // m2, m3], oldest first and newest last.
                for (int i = newestFirst.size() - 1; i >= 0; i--) {
                    messageList.add(new MessageInfo(newestFirst.get(i)));
                }
                notifyChanged();
                markRead();
                // Reached only on success; after a failed load no listener is added, so no new
                // messages arrive.
                V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
                if (callback != null) {
                    callback.onSuccess(messageList);
                }
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatLog.e(TAG, "load messages failed, code = " + code + ", desc = " + desc);
                if (callback != null) {
                    callback.onError(TAG, code, desc);
                }
            }
        });
    }

    /**
     * The message is added only when the IM reports success, and it is the returned message that
     * is stored; a failed send leaves the list as it was.
     */
    public void sendMessage(V2TIMMessage message, IUIKitCallback<MessageInfo> callback) {
        send(message, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage sent) {
                MessageInfo info = new MessageInfo(sent);
                addMessage(info);
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatLog.e(TAG, "send failed, code = " + code + ", desc = " + desc);
                if (callback != null) {
                    callback.onError(TAG, code, desc);
                }
            }
        });
    }

    public void stopListening() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
    }

    /**
     * Listening stops before the list is emptied, so an incoming message cannot refill it.
     */
    public void clearMessageList() {
        stopListening();
        messageList.clear();
        notifyChanged();
    }

    /**
     * Skips a message whose id is already in the list, by a linear scan; entries with a null id
     * never match, so a new message with a null id is always added.
     */
    private void addMessage(MessageInfo info) {
        for (MessageInfo known : messageList) {
            if (known.getId() != null && known.getId().equals(info.getId())) {
                return;
            }
        }
        messageList.add(info);
        notifyChanged();
    }

    private void notifyChanged() {
        if (adapter != null) {
            adapter.onDataChanged();
        }
    }

    protected void loadHistory(int count, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        // The chat id is used as the user id, with null as the last message so the page starts at
        // the latest.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), count, null, callback);
    }

    protected void send(V2TIMMessage message, V2TIMValueCallback<V2TIMMessage> callback) {
        // The chat id is the receiver and the group id is null.
        V2TIMManager.getMessageManager().sendMessage(message, chatInfo.getId(), null, callback);
    }

    protected boolean isOfThisChat(V2TIMMessage message) {
        // A message counts only when it has no group id and its user id equals the chat id.
        return message.getGroupID() == null && chatInfo.getId().equals(message.getUserID());
    }

    protected void markRead() {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), logOnError("markC2CMessageAsRead"));
    }

    /**
     * Shared callback that ignores success and logs a failure under the given operation name.
     */
    protected static V2TIMCallback logOnError(String what) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatLog.e(TAG, what + " failed, code = " + code + ", desc = " + desc);
            }
        };
    }
}
