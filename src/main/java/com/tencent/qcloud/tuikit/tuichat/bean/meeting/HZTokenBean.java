/*
 * Models the token reply: data.result gives a token and a separate tokenPrefix. This class never
 * joins them, so combining them is left to whoever reads it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

public class HZTokenBean implements Serializable {

    /**
     * code : 200
     * data : {"result":{"token":"<token>","tokenPrefix":"<prefix>"}}
     * message : Success
     */

    public Integer code;
    public HZTokenBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {

        public HZTokenBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {

            public String token;
            public String tokenPrefix;
        }
    }
}
