/*
 * Models the reply to submitting a consultation application: data.result returns the new appLid
 * and the groupId created with it. Both are strings, even though the sample appLid is all digits.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

/**
 * "code":200,
 * "data":{"result":{"appLid":"4926080","groupId":"TUIGroupdb8399a21f114b299f4430cf9d9d606d"}},
 * "message":"Success",
 * "timestamp":1650331691027
 * }
 */

public class HZSubmitResultBean implements Serializable {

    /**
     * code : 200
     * data : {"result":{"appLid":"4926080","groupId":"TUIGroupdb8399a21f114b299f4430cf9d9d606d"}}
     * message : Success
     * timestamp : 1650331691027
     */

    public Integer code;
    public HZSubmitResultBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {
        /**
         * result : {"appLid":"4926080","groupId":"TUIGroupdb8399a21f114b299f4430cf9d9d606d"}
         */

        public HZSubmitResultBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {
            /**
             * appLid : 4926080
             * groupId : TUIGroupdb8399a21f114b299f4430cf9d9d606d
             */

            public String appLid;
            /**
             * Paired with appLid. The detail and list beans carry the same two fields, so this
             * pair links a new application to later replies about it.
             */
            public String groupId;
        }
    }
}
