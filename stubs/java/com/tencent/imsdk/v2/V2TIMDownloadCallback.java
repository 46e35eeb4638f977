/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): progress and end of a download. */
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

    void onError(int code, String desc);

    void onSuccess();
}
