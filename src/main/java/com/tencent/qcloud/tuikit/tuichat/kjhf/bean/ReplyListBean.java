/*
 * Holds a list of templates: code and msg, plus data with a total and a result list. Each
 * ResultBean carries the same set of fields as ReplyDetailBean.DataBean, including template1 to
 * template3, the type, the self-created and collection flags and the collection id.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;
import java.util.List;

public class ReplyListBean implements Serializable {

    /**
     * code : 200
     * data : {"result":[{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0,"is_collect":true,"quick_reply_tem_collect_id":"001","template2":"template2"}],"total":1}
     * msg : success
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        /**
         * result : [{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0,"is_collect":true,"quick_reply_tem_collect_id":"001","template2":"template2"}]
         * total : 1
         */

        public Integer total;
        /**
         * result is null until filled, so check it before iterating or calling size().
         */
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            /**
             * _id : 001
             * label : 内科
             * template_type : 1
             * title : title
             * template1 : template1
             * disease_code : disease_code
             * disease_name : 胃溃疡
             * is_self_create : true
             * created_by : zhangsan
             * createdAt : 1638775157519
             * updatedAt : 1638775157519
             * __v : 0
             * is_collect : true
             * quick_reply_tem_collect_id : 001
             * template2 : template2
             */

            public String _id;
            public String label;
            public Integer template_type;
            public String title;
            public String template1;
            public String disease_code;
            public String disease_name;
            /**
             * The Boolean fields here, is_self_create and is_collect, must be null-checked before
             * they are unboxed in a condition.
             */
            public Boolean is_self_create;
            public String created_by;
            public Long createdAt;
            public Long updatedAt;
            public Integer __v;
            public Boolean is_collect;
            public String quick_reply_tem_collect_id;
            public String template2;
            /**
             * template3 is not in the sample entry, so it stays null unless a response carries
             * that key.
             */
            public String template3;
        }
    }
}
