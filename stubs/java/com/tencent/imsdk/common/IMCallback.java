/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the internal callback that forwards to a
 * V2TIMValueCallback or a V2TIMCallback.
 */
package com.tencent.imsdk.common;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

public class IMCallback<T> {
    private V2TIMValueCallback<T> valueCallback;
    private V2TIMCallback callback;

    public IMCallback(V2TIMValueCallback<T> valueCallback) {
        this.valueCallback = valueCallback;
    }

    public IMCallback(V2TIMCallback callback) {
        this.callback = callback;
    }

    public void success(T data) {
        if (valueCallback != null) {
            valueCallback.onSuccess(data);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void fail(int code, String msg) {
        if (valueCallback != null) {
            valueCallback.onError(code, msg);
        }
        if (callback != null) {
            callback.onError(code, msg);
        }
    }
}
