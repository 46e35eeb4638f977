/*
 * Models the reply to an apply-delete request: an outer envelope of code, message and timestamp
 * wraps data.result, whose resCode and resMsg carry the server's own outcome. Every nested class
 * is Serializable because Java serialization of the outer bean needs each referenced type to be
 * serializable too.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

public class HZApplyDeleteBean implements Serializable {
    /**
     * code : 200
     * message : Success
     * timestamp : 1645601939676
     * data : {"result":{"resCode":"00000","resMsg":"Success"}}
     */

    public Integer code;
    public String message;
    public String timestamp;
    public HZApplyDeleteBean.DataBean data;

    public static class DataBean implements Serializable{
        /**
         * result : {"resCode":"00000","resMsg":"Success"}
         */

        public HZApplyDeleteBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {
            /**
             * resCode : 00000
             * resMsg : Success
             */

            public String resCode;
            public String resMsg;
        }
    }
}
