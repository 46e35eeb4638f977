/*
 * Delivers a success value or an error to an IUIKitCallback only when one is given, so callers may
 * pass null for the callback. The short error form fills in "TUIConversation" as the module name.
 */
package com.tencent.qcloud.tuikit.tuiconversation.util;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;

/**
 * Null-safe delivery of results to an IUIKitCallback.
 */
public class TUIConversationUtils {
    public static <T> void callbackOnSuccess(IUIKitCallback<T> callBack, T data) {
        if (callBack != null) {
            callBack.onSuccess(data);
        }
    }

    public static void callbackOnError(IUIKitCallback<?> callBack, String module, int errCode, String desc) {
        if (callBack != null) {
            callBack.onError(module, errCode, desc);
        }
    }

    public static void callbackOnError(IUIKitCallback<?> callBack, int errCode, String desc) {
        callbackOnError(callBack, "TUIConversation", errCode, desc);
    }
}
