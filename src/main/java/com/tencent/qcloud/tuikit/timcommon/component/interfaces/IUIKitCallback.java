package com.tencent.qcloud.tuikit.timcommon.component.interfaces;

/**
 * Result of a kit call. Both methods do nothing unless overridden, so a caller overrides only the
 * outcomes it handles.
 */
public abstract class IUIKitCallback<T> {
    public void onSuccess(T data) {
    }

    public void onError(String module, int errCode, String errMsg) {
    }
}
