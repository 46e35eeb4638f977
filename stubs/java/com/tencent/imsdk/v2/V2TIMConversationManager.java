/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): the conversation list, unread counts, pin and delete. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    V2TIMConversationManager() {
    }

    /** nextSeq: 0 for the first page, then the result's cursor. Pinned conversations come first, then the latest. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        ImHttp.call("GET", "/im/conversations", ImHttp.params("next_seq", nextSeq, "count", count), data -> {
            JsonObject page = data.getAsJsonObject();
            List<V2TIMConversation> list = new ArrayList<>();
            for (JsonElement row : page.getAsJsonArray("conversations")) {
                list.add(new V2TIMConversation(row.getAsJsonObject()));
            }
            return new V2TIMConversationResult(list, ImHttp.num(page, "next_seq"), page.get("is_finished").getAsBoolean());
        }, callback);
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        ImHttp.call("GET", "/im/unread", ImHttp.params(), JsonElement::getAsLong, callback);
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/conversation/pin", ImHttp.params("conversation_id", conversationID, "pinned", isPinned), callback);
    }

    /** Hides the conversation and its messages until a new message arrives. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/conversation/delete", ImHttp.params("conversation_id", conversationID), callback);
    }
}
