/*
 * Forwards chat-kit log calls to the IM SDK's logger at debug, info, warning or error level,
 * putting the fixed prefix in front of each tag so these entries can be filtered together.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.common.IMLog;

/**
 * Chat kit log; every tag gets the prefix "TUIChat-".
 */
public class TUIChatLog extends IMLog {
    private static final String PRE = "TUIChat-";

    public static void d(String tag, String msg) {
        IMLog.d(PRE + tag, msg);
    }

    public static void i(String tag, String msg) {
        IMLog.i(PRE + tag, msg);
    }

    public static void w(String tag, String msg) {
        IMLog.w(PRE + tag, msg);
    }

    public static void e(String tag, String msg) {
        IMLog.e(PRE + tag, msg);
    }
}
