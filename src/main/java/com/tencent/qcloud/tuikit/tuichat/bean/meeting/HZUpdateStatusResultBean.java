/*
 * Models the reply to a status change, which reports two levels of outcome: the envelope code and
 * message, and data.result's resCode and resMsg. The result has the same shape as
 * HZApplyDeleteBean's.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

/**
 * {"code":200,
 * "data":{"result":{
 * "resCode":"00000","resMsg":"Success"
 * }},
 * "message":"Success",
 * "timestamp":1656406995640}
 */

public class HZUpdateStatusResultBean implements Serializable {
    /**
     * code : 200
     * data : {"result":{"resCode":"00000","resMsg":"Success"}}
     * message : Success
     * timestamp : 1656406995640
     */

    public Integer code;
    public DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {
        public ResultBean result;
        public static class ResultBean implements Serializable {
            public String resCode;
            public String resMsg;
        }
    }
}
