/*
 * Holds a combined search result: code and msg, plus data with four lists of disease names, label
 * names, matching templates and matching titles. SearchReplyTemplateAdapter binds TemplateListBean
 * entries, reading title, template1 to template3, template_type and is_self_create. TitleListBean
 * has the same fields without template2 and template3, so its entries carry only template1 as
 * text.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;
import java.util.List;

public class SearchReplyResultBean implements Serializable {

    /**
     * code : 200
     * data : {"diseaseList":["胃溃疡","心肌梗死","高血压"],"labelList":["内科","心血管内科","门诊"],"templateList":[{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0}],"titleList":[{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0},{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0},{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0},{"_id":"001","label":"内科","template_type":1,"title":"title","template1":"template1","disease_code":"disease_code","disease_name":"胃溃疡","is_self_create":true,"created_by":"zhangsan","createdAt":1638775157519,"updatedAt":1638775157519,"__v":0}]}
     * msg : success
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        /**
         * diseaseList and labelList hold plain strings, three names each in the sample. Each of
         * the four lists is null until filled, so check it before iterating.
         */
        public List<String> diseaseList;
        public List<String> labelList;
        /**
         * Each entry here becomes one row in SearchReplyTemplateAdapter, which displays the first
         * of template1, template2 and template3 that contains the stored keyword.
         */
        public List<TemplateListBean> templateList;
        public List<TitleListBean> titleList;

        public static class TemplateListBean implements Serializable {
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
             */
            public String _id;
            public String label;
            /**
             * The adapter unboxes template_type and is_self_create directly, so a null in either
             * throws NullPointerException during binding. Type values 1, 2 and 3 select a tag, and
             * any other value hides it.
             */
            public Integer template_type;
            public String title;
            public String template1;
            public String disease_code;
            public String disease_name;
            public Boolean is_self_create;
            public String created_by;
            public Long createdAt;
            public Long updatedAt;
            public Integer __v;
            /**
             * template2 and template3 are absent from the sample. When they are null or empty, the
             * adapter's isEmpty checks skip them and it falls back to template1.
             */
            public String template2;
            public String template3;
        }

        /**
         * Has the same keys as TemplateListBean except template2 and template3, so a title entry
         * offers template1 as its only template text.
         */
        public static class TitleListBean implements Serializable {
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
             */
            public String _id;
            public String label;
            public Integer template_type;
            public String title;
            public String template1;
            public String disease_code;
            public String disease_name;
            public Boolean is_self_create;
            public String created_by;
            public Long createdAt;
            public Long updatedAt;
            public Integer __v;
        }
    }
}
