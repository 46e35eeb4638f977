/*
 * Holds saved search history: code and msg, plus data with a total and a result list whose entries
 * each hold an _id and the searched content.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;
import java.util.List;

public class SearchHistoryBean implements Serializable {

    /**
     * code : 200
     * data : {"result":[{"_id":"001","content":"aaa"},{"_id":"002","content":"aaa"},{"_id":"003","content":"aaa"},{"_id":"004","content":"aaa"},{"_id":"005","content":"aaa"}],"total":0}
     * msg : success
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable{
        /**
         * result : [{"_id":"001","content":"aaa"},{"_id":"002","content":"aaa"},{"_id":"003","content":"aaa"},{"_id":"004","content":"aaa"},{"_id":"005","content":"aaa"}]
         * total : 0
         */

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable{
            /**
             * _id : 001
             * content : aaa
             */

            public String _id;
            public String content;
        }
    }
}
