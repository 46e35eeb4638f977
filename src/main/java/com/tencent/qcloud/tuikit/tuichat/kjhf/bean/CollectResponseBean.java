/*
 * Holds the reply to a collect request: code, msg and a data object linking doctor_id to
 * quick_reply_template_id under its own _id, with Long timestamps. The nested DataBean is also
 * Serializable, which lets the outer object be serialized with its data field.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;

public class CollectResponseBean implements Serializable {

    /**
     * code : 200
     * data : {"doctor_id":"001","quick_reply_template_id":"001","_id":"001","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0}
     * msg : 收藏成功
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        /**
         * doctor_id : 001
         * quick_reply_template_id : 001
         * _id : 001
         * createdAt : 1638775157519
         * updatedAt : 1638775157519
         * __v : 0
         */

        public String doctor_id;
        public String quick_reply_template_id;
        public String _id;
        public Long createdAt;
        public Long updatedAt;
        public Integer __v;
    }
}
