/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): what to download and where to save it.
 */
package com.tencent.imsdk.message;

public class DownloadParam {
    private String downloadUrl;
    private String fileSavePath;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }
}
