/*
 * Turns the IM SDK's conversation list into ConversationInfo rows, one per conversation and in the
 * same order, each with a display title, unread count, pin flag and a one-line preview of the last
 * message.
 */
package com.tencent.qcloud.tuikit.tuiconversation.util;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationUtils {
    public static List<ConversationInfo> convertV2TIMConversationList(List<V2TIMConversation> conversationList) {
        List<ConversationInfo> list = new ArrayList<>();
        for (V2TIMConversation conversation : conversationList) {
            ConversationInfo info = new ConversationInfo();
            info.conversationId = conversation.getConversationID();
            info.isGroup = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
            info.id = info.isGroup ? conversation.getGroupID() : conversation.getUserID();
            // A null or empty show name falls back to the group or user id.
            info.title = TextUtils.isEmpty(conversation.getShowName()) ? info.id : conversation.getShowName();
            info.unRead = conversation.getUnreadCount();
            info.isTop = conversation.isPinned();
            V2TIMMessage last = conversation.getLastMessage();
            if (last != null) {
                // Kept in seconds, as ConversationInfo expects.
                info.lastMessageTime = last.getTimestamp();
                if (last.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    info.lastMessageText = last.getTextElem().getText();
                } else if (last.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                    info.lastMessageText = "[图片]";
                } else {
                    // Any other element type shows the custom element's description in brackets,
                    // or a generic label in brackets when there is no custom element or its
                    // description is empty; a conversation without a last message keeps a null
                    // preview and a zero time.
                    String description = last.getCustomElem() != null ? last.getCustomElem().getDescription() : null;
                    info.lastMessageText = "[" + (TextUtils.isEmpty(description) ? "自定义消息" : description) + "]";
                }
            }
            list.add(info);
        }
        return list;
    }
}
