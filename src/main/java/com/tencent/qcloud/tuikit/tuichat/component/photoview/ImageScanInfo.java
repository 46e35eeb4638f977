/*
 * Groups four lists for image browsing, carried together in one Serializable object: display URLs,
 * ImageBean entries, V2TIMImage originals and Boolean flags.
 */
package com.tencent.qcloud.tuikit.tuichat.component.photoview;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageBean;

import java.io.Serializable;
import java.util.List;

public class ImageScanInfo implements Serializable {
    public List<String> mImageUrlList;
    public List<ImageBean> mOriginImageBeanList;
    public List<V2TIMImageElem.V2TIMImage> mOriginalImageList;
    public List<Boolean> mImageIsOriginList;
}
