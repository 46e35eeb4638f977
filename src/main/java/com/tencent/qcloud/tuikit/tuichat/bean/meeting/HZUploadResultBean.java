/*
 * Models the reply to an attachment upload: data.result.rows lists one entry per stored file, with
 * its attachmentLid, upload time, size, type and original name. The row fields match
 * HZApplyInfoDetailBean's AttachmentsBean, so uploaded rows and rows read back with an application
 * carry the same content.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

/**
 * {"code":200,
 * "data":{"result":{"rows":[
 * {"attachmentLid":"e87d9d7c-e7af-4d92-824f-b4cc354fd683","uploadDate":"2022-05-09 23:05:52","attachmentSize":"128069","attachmentType":"jpg","attachmentName":"head.jpg"},
 * {"attachmentLid":"2c08e903-7fde-4c06-8977-bfd1356ef7a7","uploadDate":"2022-05-09 23:05:53","attachmentSize":"67555","attachmentType":"jpg","attachmentName":"app.jpg"}]},"operate":"I"},
 * "message":"Success",
 * "timestamp":1652109959059
 * }
 */

public class HZUploadResultBean implements Serializable {

    /**
     * code : 200
     * data : {"result":{"rows":[{"attachmentLid":"e87d9d7c-e7af-4d92-824f-b4cc354fd683","uploadDate":"2022-05-09 23:05:52","attachmentSize":"128069","attachmentType":"jpg","attachmentName":"head.jpg"},{"attachmentLid":"2c08e903-7fde-4c06-8977-bfd1356ef7a7","uploadDate":"2022-05-09 23:05:53","attachmentSize":"67555","attachmentType":"jpg","attachmentName":"app.jpg"}]},"operate":"I"}
     * message : Success
     * timestamp : 1652109959059
     */

    public Integer code;
    /**
     * Boxed Integer, so a missing code stays null; check for null before unboxing.
     */
    public HZUploadResultBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {
        /**
         * result : {"rows":[{"attachmentLid":"e87d9d7c-e7af-4d92-824f-b4cc354fd683","uploadDate":"2022-05-09 23:05:52","attachmentSize":"128069","attachmentType":"jpg","attachmentName":"head.jpg"},{"attachmentLid":"2c08e903-7fde-4c06-8977-bfd1356ef7a7","uploadDate":"2022-05-09 23:05:53","attachmentSize":"67555","attachmentType":"jpg","attachmentName":"app.jpg"}]}
         * operate : I
         */

        public HZUploadResultBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {
            /**
             * One row per uploaded file, in the order of the JSON array; the sample shows two
             * files uploaded in one call.
             */
            public List<HZUploadResultBean.DataBean.ResultBean.RowsBean> rows;

            public static class RowsBean implements Serializable {
                /**
                 * attachmentLid : e87d9d7c-e7af-4d92-824f-b4cc354fd683
                 * uploadDate : 2022-05-09 23:05:52
                 * attachmentSize : 128069
                 * attachmentType : jpg
                 * attachmentName : head.jpg
                 */

                public String attachmentLid;
                /**
                 * Kept as the server's text in yyyy-MM-dd HH:mm:ss form, as the sample shows;
                 * parse it if rows must be ordered by time.
                 */
                public String uploadDate;
                /**
                 * A quoted number in the sample, so it stays a String; parse it before any size
                 * arithmetic.
                 */
                public String attachmentSize;
                public String attachmentType;
                public String attachmentName;
            }
        }
    }

}
