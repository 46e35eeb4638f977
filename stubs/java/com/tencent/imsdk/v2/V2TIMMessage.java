/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): one message, a text or a custom (JSON
 * payload) message, as created here or as stored by the IM service, or an image message that the
 * service holds (its picture a file that the service serves).
 */
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;

    private String msgID;
    private long seq;
    private String groupID;
    private String userID;
    private String sender;
    private String nickName;
    private String faceUrl;
    private long timestamp;
    private int elemType;
    private V2TIMTextElem textElem;
    private V2TIMCustomElem customElem;
    private V2TIMImageElem imageElem;

    V2TIMMessage(V2TIMTextElem textElem) {
        this.elemType = V2TIM_ELEM_TYPE_TEXT;
        this.textElem = textElem;
    }

    V2TIMMessage(V2TIMCustomElem customElem) {
        this.elemType = V2TIM_ELEM_TYPE_CUSTOM;
        this.customElem = customElem;
    }

    V2TIMMessage(V2TIMImageElem imageElem) {
        this.elemType = V2TIM_ELEM_TYPE_IMAGE;
        this.imageElem = imageElem;
    }

    /**
     * A message row of the IM service: msg_id, seq, group_id or to_user, sender, time, elem_type,
     * text, data or image_url (a path on the service, which serves the picture as thumbnail and original).
     */
    static V2TIMMessage fromJson(JsonObject row) {
        V2TIMMessage message;
        if ("custom".equals(ImHttp.str(row, "elem_type"))) {
            message = new V2TIMMessage(new V2TIMCustomElem(String.valueOf(ImHttp.str(row, "data")).getBytes(StandardCharsets.UTF_8), ImHttp.str(row, "description")));
        } else if ("image".equals(ImHttp.str(row, "elem_type"))) {
            String url = System.getProperty("doctor.server") + ImHttp.str(row, "image_url");
            String uuid = ImHttp.str(row, "msg_id");
            message = new V2TIMMessage(new V2TIMImageElem(Arrays.asList(
                    new V2TIMImageElem.V2TIMImage(uuid, url, V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB, 0, 0, 0),
                    new V2TIMImageElem.V2TIMImage(uuid, url, V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN, 0, 0, 0))));
        } else {
            message = new V2TIMMessage(new V2TIMTextElem(ImHttp.str(row, "text")));
        }
        message.msgID = ImHttp.str(row, "msg_id");
        message.seq = ImHttp.num(row, "seq");
        message.groupID = ImHttp.str(row, "group_id");
        message.sender = ImHttp.str(row, "sender");
        String toUser = ImHttp.str(row, "to_user");
        if (message.groupID == null && toUser != null) {
            message.userID = message.isSelf() ? toUser : message.sender;
        }
        message.nickName = ImHttp.str(row, "nick_name");
        message.faceUrl = ImHttp.str(row, "face_url");
        message.timestamp = ImHttp.num(row, "time");
        return message;
    }

    void addTo(java.util.Map<String, Object> params) {
        if (elemType == V2TIM_ELEM_TYPE_CUSTOM) {
            params.put("elem_type", "custom");
            params.put("data", new String(customElem.getData(), StandardCharsets.UTF_8));
            params.put("description", customElem.getDescription());
        } else {
            params.put("elem_type", "text");
            params.put("text", textElem.getText());
        }
    }

    public String getMsgID() {
        return msgID;
    }

    public long getSeq() {
        return seq;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The other user of a one-to-one message. */
    public String getUserID() {
        return userID;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }
}
