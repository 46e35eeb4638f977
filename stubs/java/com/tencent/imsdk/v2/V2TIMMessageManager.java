/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): creating, sending and reading messages,
 * read state and history clearing. New messages are fetched from the IM service every two seconds
 * while a listener is registered and handed to the listeners on the main looper.
 */
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.base.ThreadUtils;
import com.tencent.imsdk.common.IMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private static final long POLL_MILLIS = 2000;

    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    /** Messages sent from here, which the listeners are not told of again. */
    private final Set<String> sentIds = ConcurrentHashMap.newKeySet();
    private volatile long lastSeenSeq;
    private Thread poller;

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description) {
        return new V2TIMMessage(new V2TIMCustomElem(data, description));
    }

    /** To a group when groupID is set, else to the user receiver. The callback gets the stored message. */
    public void sendMessage(V2TIMMessage message, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        Map<String, Object> params = ImHttp.params("conversation_id", groupID != null ? "group_" + groupID : "c2c_" + receiver);
        message.addTo(params);
        ImHttp.call("POST", "/im/message/send", params, data -> {
            V2TIMMessage sent = seen(V2TIMMessage.fromJson(data.getAsJsonObject()));
            sentIds.add(sent.getMsgID());
            return sent;
        }, callback);
    }

    /** Up to count messages before lastMsg (or the latest when null), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("group_" + groupID, count, lastMsg, callback);
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, count, lastMsg, callback);
    }

    private void history(String conversationID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImHttp.call("GET", "/im/messages", ImHttp.params("conversation_id", conversationID, "count", count,
                "before_seq", lastMsg == null ? 0 : lastMsg.getSeq()), data -> {
            List<V2TIMMessage> list = new ArrayList<>();
            for (JsonElement row : data.getAsJsonArray()) {
                list.add(seen(V2TIMMessage.fromJson(row.getAsJsonObject())));
            }
            return list;
        }, callback);
    }

    private V2TIMMessage seen(V2TIMMessage message) {
        lastSeenSeq = Math.max(lastSeenSeq, message.getSeq());
        return message;
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/read", ImHttp.params("conversation_id", "group_" + groupID), callback);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/read", ImHttp.params("conversation_id", "c2c_" + userID), callback);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/clear", ImHttp.params("conversation_id", "group_" + groupID), callback);
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/clear", ImHttp.params("conversation_id", "c2c_" + userID), callback);
    }

    public synchronized void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (poller == null) {
            poller = new Thread(this::poll, "imsdk-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /** Asks for the messages after the latest one seen; stops when no listener is left. */
    private void poll() {
        long after = lastSeenSeq > 0 ? lastSeenSeq : -1;
        while (true) {
            synchronized (this) {
                if (listeners.isEmpty()) {
                    poller = null;
                    return;
                }
            }
            if (V2TIMManager.getInstance().getLoginUser() != null) {
                try {
                    JsonObject data = ImHttp.request("GET", "/im/messages/new",
                            after < 0 ? ImHttp.params() : ImHttp.params("after_seq", after)).getAsJsonObject();
                    if (after >= 0) {
                        for (JsonElement row : data.getAsJsonArray("messages")) {
                            V2TIMMessage message = seen(V2TIMMessage.fromJson(row.getAsJsonObject()));
                            if (!sentIds.remove(message.getMsgID())) {
                                ThreadUtils.runOnUiThread(() -> {
                                    for (V2TIMAdvancedMsgListener listener : listeners) {
                                        listener.onRecvNewMessage(message);
                                    }
                                });
                            }
                        }
                    }
                    // The service's latest, also when it is below ours: it has forgotten its messages
                    // (its store was reset), and with them the ones sent from here.
                    long max = ImHttp.num(data, "max_seq");
                    if (max < after) {
                        sentIds.clear();
                    }
                    after = max;
                } catch (Exception e) {
                    IMLog.w("V2TIMMessageManager", "poll failed: " + e);
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
