/*
 * Forwards conversation-list log calls at verbose, info or error level to the IM SDK's logger,
 * with the fixed prefix in front of each tag.
 */
package com.tencent.qcloud.tuikit.tuiconversation.util;

import com.tencent.imsdk.common.IMLog;

/**
 * Conversation list log; every tag gets the prefix "TUIConversation-".
 */
public class TUIConversationLog extends IMLog {
    private static final String PRE = "TUIConversation-";

    public static void v(String tag, String msg) {
        IMLog.v(PRE + tag, msg);
    }

    public static void i(String tag, String msg) {
        IMLog.i(PRE + tag, msg);
    }

    public static void e(String tag, String msg) {
        IMLog.e(PRE + tag, msg);
    }
}
