/*
 * Forwards each of IMLog's v, d, i, w and e calls with the tag prefixed by "TUIKitDemo-". A tag of
 * "Chat" becomes "TUIKitDemo-Chat", which lets these entries be filtered by that prefix.
 */
package com.galvovex.doctor.utils;

import com.tencent.imsdk.common.IMLog;

public class DemoLog extends IMLog {
    private static final String PRE = "TUIKitDemo-";

    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, String msg) {
        IMLog.v(mixTag(tag), msg);
    }

    public static void d(String tag, String msg) {
        IMLog.d(mixTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        IMLog.i(mixTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        IMLog.w(mixTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        IMLog.e(mixTag(tag), msg);
    }
}
