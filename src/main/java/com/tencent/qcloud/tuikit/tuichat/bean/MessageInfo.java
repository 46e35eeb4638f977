package com.tencent.qcloud.tuikit.tuichat.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * One chat message as the message list shows it: a text, an image (its thumbnail and original), or
 * a custom message whose payload is the JSON in getCustomElemData() with a string "businessID"
 * naming its card.
 */
public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 32;
    public static final int MSG_TYPE_CUSTOM = 128;

    private final String id;
    private final String fromUser;
    private final String nickName;
    private final String faceUrl;
    private final long msgTime;
    private final boolean self;
    private final int msgType;
    private final String extra;
    private final byte[] customElemData;
    private List<V2TIMImageElem.V2TIMImage> images = Collections.emptyList();
    private JsonObject customJson;

    public MessageInfo(V2TIMMessage message) {
        id = message.getMsgID();
        fromUser = message.getSender();
        nickName = message.getNickName();
        faceUrl = message.getFaceUrl();
        msgTime = message.getTimestamp();
        self = message.isSelf();
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            msgType = MSG_TYPE_CUSTOM;
            customElemData = message.getCustomElem().getData();
            extra = message.getCustomElem().getDescription();
            try {
                JsonElement json = JsonParser.parseString(new String(customElemData, StandardCharsets.UTF_8));
                customJson = json.isJsonObject() ? json.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                customJson = null;
            }
        } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            msgType = MSG_TYPE_IMAGE;
            customElemData = new byte[0];
            extra = "[图片]";
            images = message.getImageElem().getImageList();
        } else {
            msgType = MSG_TYPE_TEXT;
            customElemData = new byte[0];
            extra = message.getTextElem() == null ? "" : message.getTextElem().getText();
        }
    }

    public String getId() {
        return id;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** Seconds since the epoch. */
    public long getMsgTime() {
        return msgTime;
    }

    public boolean isSelf() {
        return self;
    }

    public int getMsgType() {
        return msgType;
    }

    /** The text of a text message, the description of a custom one, "[图片]" for an image. */
    public String getExtra() {
        return extra;
    }

    public byte[] getCustomElemData() {
        return customElemData;
    }

    /** The images of an image message: thumbnail and original. */
    public List<V2TIMImageElem.V2TIMImage> getImages() {
        return images;
    }

    /** A string member of the custom payload, such as "businessID"; null when absent. */
    public String getCustomString(String name) {
        JsonElement value = customJson == null ? null : customJson.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }
}
