package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/**
 * The chat a chat screen shows, built from the launch extras "chatType", "chatId", "chatName" and
 * APPConst.IM_IS_DATA_FROM_SERVER.
 */
public class ChatInfo implements Serializable {
    private int type;
    private String id;
    private String chatName;
    private boolean fromServer;

    /** V2TIMConversation.V2TIM_C2C or V2TIM_GROUP. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Group id, or the other user's id. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /** True for a finished consultation, whose history is only read. */
    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    @Override
    public String toString() {
        return "ChatInfo{type=" + type + ", id='" + id + "', chatName='" + chatName + "', fromServer=" + fromServer + "}";
    }
}
