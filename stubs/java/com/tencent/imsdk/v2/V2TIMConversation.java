/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): a conversation of the logged-in user. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final String conversationID;
    private final int type;
    private final String groupID;
    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final boolean pinned;
    private final V2TIMMessage lastMessage;

    V2TIMConversation(JsonObject row) {
        conversationID = ImHttp.str(row, "conversation_id");
        type = (int) ImHttp.num(row, "type");
        groupID = ImHttp.str(row, "group_id");
        userID = ImHttp.str(row, "peer");
        showName = ImHttp.str(row, "show_name");
        faceUrl = ImHttp.str(row, "face_url");
        unreadCount = (int) ImHttp.num(row, "unread_count");
        pinned = row.has("pinned") && row.get("pinned").getAsBoolean();
        JsonElement last = row.get("last_message");
        lastMessage = last == null || last.isJsonNull() ? null : V2TIMMessage.fromJson(last.getAsJsonObject());
    }

    /** "group_" + group id, or "c2c_" + user id. */
    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isPinned() {
        return pinned;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
