/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): an image message's element, its images
 * (thumbnail and original), each of which can be downloaded to a file (through MessageCenter, the
 * same downloader the chat kit uses).
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.common.IMCallback;
import com.tencent.imsdk.message.DownloadParam;
import com.tencent.imsdk.message.DownloadProgressInfo;
import com.tencent.imsdk.message.MessageCenter;

import java.io.Serializable;

import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    /**
     * Only the original and thumbnail types are defined here; the SDK also has a large-image type,
     * V2TIM_IMAGE_TYPE_LARGE, which this stub lacks.
     */
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;

    private final List<V2TIMImage> imageList;

    V2TIMImageElem(List<V2TIMImage> imageList) {
        this.imageList = imageList;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage implements Serializable {
        private final String uuid;
        private final String url;
        private final int type;
        private final int size;
        private final int width;
        private final int height;

        public V2TIMImage(String uuid, String url, int type, int size, int width, int height) {
            this.uuid = uuid;
            this.url = url;
            this.type = type;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public String getUUID() {
            return uuid;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getSize() {
            return size;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            DownloadParam param = new DownloadParam();
            param.setDownloadUrl(url);
            param.setFileSavePath(path);
            MessageCenter.getInstance().downloadMessageElement(param, new IMCallback<DownloadProgressInfo>(new V2TIMValueCallback<DownloadProgressInfo>() {
                @Override
                public void onSuccess(DownloadProgressInfo info) {
                    callback.onProgress(new V2TIMElem().new V2ProgressInfo(info.getCurrentSize(), info.getTotalSize()));
                }

                @Override
                public void onError(int code, String desc) {
                    callback.onError(code, desc);
                }
            }), new IMCallback<Object>(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(int code, String desc) {
                    callback.onError(code, desc);
                }
            }));
        }
    }
}
