/*
 * Holds the reply to deleting a template: code and msg, plus data describing the removed template,
 * including its type, title, first template text, disease and clinic codes, creator, timestamps
 * and __v.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;

public class DeleteTemplateBean implements Serializable {

    /**
     * code : 200
     * data : {"label_i":"内科","template_type":1,"title":"title","template_i":"template_i","org_code":"org_code","disease_code":"disease_code","disease_name":"胃溃疡","clinic_code":"clinic_code","_id":"001","created_by":"zhangsan","updatedAt":1638774214204,"createdAt":1638774214204,"__v":0}
     * msg : 删除成功
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        /**
         * label_i : 内科
         * template_type : 1
         * title : title
         * template_i : template_i
         * org_code : org_code
         * disease_code : disease_code
         * disease_name : 胃溃疡
         * clinic_code : clinic_code
         * _id : 001
         * created_by : zhangsan
         * updatedAt : 1638774214204
         * createdAt : 1638774214204
         * __v : 0
         */

        public String label_i;
        /**
         * This is a boxed Integer, so it is null when no value is set; check it before converting
         * to int.
         */
        public Integer template_type;
        public String title;
        public String template_i;
        public String org_code;
        public String disease_code;
        public String disease_name;
        public String clinic_code;
        public String _id;
        /**
         * created_by is in snake_case while the timestamps below are in camelCase, mirroring the
         * sample keys exactly; renaming either style breaks that match.
         */
        public String created_by;
        public Long updatedAt;
        public Long createdAt;
        public Integer __v;
    }
}
