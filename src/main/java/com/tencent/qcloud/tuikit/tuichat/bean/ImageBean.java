/*
 * Wraps a chat image so callers read its metadata and download it through one object. Each getter
 * checks TUIConfig.getIsCompleted(): when it is true, the getter returns the fields filled by the
 * setters; otherwise it reads the IM SDK image set with setV2TIMImage, falling back to empty or
 * default values when that image is null. A download can go two ways. downloadImage works through
 * the SDK image and reports to an ImageDownloadCallback. downloadImageFromServer fetches the
 * stored url through MessageCenter and reports to a V2TIMDownloadCallback.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.common.IMCallback;
import com.tencent.imsdk.message.DownloadParam;
import com.tencent.imsdk.message.DownloadProgressInfo;
import com.tencent.imsdk.message.MessageCenter;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUIConfig;

import java.io.Serializable;

public class ImageBean implements Serializable {

    /**
     * Local metadata fields that the getters return only when TUIConfig.getIsCompleted() is true.
     * They stay at "" or 0 until their setters run.
     */
    private String UUID = "";
    private int imageHeight = 0;
    private int imageWidth = 0;
    private String url = "";
    private int type = 0;
    private int size = 0;

    /**
     * SDK image that is read when the completed flag is false. It is also the only source
     * downloadImage uses.
     */
    private V2TIMImageElem.V2TIMImage v2TIMImage;

    public void setV2TIMImage(V2TIMImageElem.V2TIMImage v2TIMImage) {
        this.v2TIMImage = v2TIMImage;
    }

    public V2TIMImageElem.V2TIMImage getV2TIMImage() {
        return v2TIMImage;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUUID() {
        if (TUIConfig.getIsCompleted()) {
            return UUID;
        }
        // The flag is read on every call, so the same bean can return different values if the flag
        // changes between calls.
        return v2TIMImage != null ? v2TIMImage.getUUID() : "";
    }

    public String getUrl() {
        if (TUIConfig.getIsCompleted()) {
            return url;
        }
        return v2TIMImage != null ? v2TIMImage.getUrl() : "";
    }

    public int getType() {
        if (TUIConfig.getIsCompleted()) {
            return type;
        }
        // With no SDK image the type falls back to 1, not 0, unlike the other numeric getters.
        return v2TIMImage != null ? v2TIMImage.getType() : 1;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        if (TUIConfig.getIsCompleted()) {
            return size;
        }
        return v2TIMImage != null ? v2TIMImage.getSize() : 0;
    }

    public int getHeight() {
        if (TUIConfig.getIsCompleted()) {
            return imageHeight;
        }
        return v2TIMImage != null ? v2TIMImage.getHeight() : 0;
    }

    public int getWidth() {
        if (TUIConfig.getIsCompleted()) {
            return imageWidth;
        }
        return v2TIMImage != null ? v2TIMImage.getWidth() : 0;
    }

    /**
     * Does nothing when no SDK image has been set. The callback then never fires, so a caller
     * waiting on it gets no success or error.
     */
    public void downloadImage(String imagePath, ImageDownloadCallback callback) {
        if (v2TIMImage != null) {
            v2TIMImage.downloadImage(imagePath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    if (callback != null) {
                        // Turns the SDK progress object into two plain numbers, current size then
                        // total size.
                        callback.onProgress(progressInfo.getCurrentSize(), progressInfo.getTotalSize());
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    if (callback != null) {
                        callback.onError(code, desc);
                    }
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Unlike downloadImage, this path uses the url field set through setUrl and never touches the
     * SDK image or the completed flag. With the default empty url, the request is still sent with
     * an empty download URL.
     */
    public void downloadImageFromServer(String imagePath, final V2TIMDownloadCallback v2TIMDownloadCallback) {
        DownloadParam param = new DownloadParam();
        param.setDownloadUrl(url);
        param.setFileSavePath(imagePath);

        V2TIMValueCallback<DownloadProgressInfo> progressCallback = new V2TIMValueCallback<DownloadProgressInfo>() {
            @Override
            public void onSuccess(DownloadProgressInfo downloadProgressInfo) {
                // 将 DownloadProgressInfo 转换为 V2ProgressInfo
                V2TIMElem v2TIMElem = new V2TIMElem();
                // V2ProgressInfo is an inner class of V2TIMElem, so a throwaway V2TIMElem instance
                // is created only to build it.
                V2TIMElem.V2ProgressInfo v2ProgressInfo = v2TIMElem.new V2ProgressInfo(downloadProgressInfo.getCurrentSize(), downloadProgressInfo.getTotalSize());
                if (v2TIMDownloadCallback != null) {
                    v2TIMDownloadCallback.onProgress(v2ProgressInfo);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors on the progress path and on the completion path both go to the same
                // onError, so the caller cannot tell which stage failed.
                if (v2TIMDownloadCallback != null) {
                    v2TIMDownloadCallback.onError(errorCode, errorMsg);
                }
            }
        };

        V2TIMCallback completeCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (v2TIMDownloadCallback != null) {
                    v2TIMDownloadCallback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (v2TIMDownloadCallback != null) {
                    v2TIMDownloadCallback.onError(errorCode, errorMsg);
                }
            }
        };

        // The first IMCallback carries progress updates into progressCallback, and the second
        // carries the final result into completeCallback. The overrides only call super, so all
        // behaviour comes from the wrapped callbacks.
        MessageCenter.getInstance().downloadMessageElement(param, new IMCallback<DownloadProgressInfo>(progressCallback) {
            @Override
            public void success(DownloadProgressInfo downloadProgressInfo) {
                super.success(downloadProgressInfo); // 调用父类处理进度
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                super.fail(errorCode, errorMsg); // 调用父类处理进度回调的错误
            }
        }, new IMCallback(completeCallback) {
            @Override
            public void success(Object data) {
                super.success(data);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                super.fail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Callback for downloadImage. onProgress receives the current and total sizes taken from the
     * SDK progress info.
     */
    public interface ImageDownloadCallback {
        void onError(int code, String desc);

        void onProgress(long downloaded, long total);

        void onSuccess();
    }

    @Override
    public String toString() {
        // Uses the getters rather than the fields, so the text follows the same completed-flag
        // switch as the rest of the bean.
        return "ImageBean{" + "UUID=" + getUUID() + ",imageUrl=" + getUrl()
                + ",imageHeight=" + getHeight() + ",imageWidth=" + getWidth()
                + ",imageSize=" + getSize() + ",imageType=" + getType()
                + "}";
    }
}
