/*
 * Models the reply that returns one attachment image for an application and group, with the
 * picture itself inlined as a Base64 string in imageBase64 and its file type in attachmentType.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

public class HZAttachmentBigPicBean implements Serializable {
    public Integer code;
    public String message;
    public String timestamp;
    public HZAttachmentBigPicBean.DataBean data;

    public static class DataBean implements Serializable {
        public HZAttachmentBigPicBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {
            public String appLid;
            public String groupId;
            public String attachmentType;
            public String imageBase64;
        }
    }
}
