/*
 * Holds the reply to creating a template: code and msg, plus data echoing the stored template with
 * its three labels, template texts, organisation, disease and clinic codes and names, server _id,
 * timestamps and __v.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;

public class CreateReplyResponseBean implements Serializable {

    /**
     * code : 200
     * data : {"label_i":"内科","label_ii":"呼吸内科","label_iii":"普通呼吸内科","template_i":"template_i","template_ii":"template_ii","org_code":"org_code","org_name":"org_name","disease_code":"disease_code","disease_name":"disease_name","clinic_code":"clinic_code","clinic_name":"clinic_name","_id":"001","createdAt":1638774214204,"updatedAt":1638774214204,"__v":0}
     * msg : 新建成功
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        /**
         * label_i : 内科
         * label_ii : 呼吸内科
         * label_iii : 普通呼吸内科
         * template_i : template_i
         * template_ii : template_ii
         * org_code : org_code
         * org_name : org_name
         * disease_code : disease_code
         * disease_name : disease_name
         * clinic_code : clinic_code
         * clinic_name : clinic_name
         * _id : 001
         * createdAt : 1638774214204
         * updatedAt : 1638774214204
         * __v : 0
         */
        public String title;
        /**
         * title and createdBy do not appear in the sample above, so they remain null unless a
         * response carries those keys.
         */
        public String createdBy;
        public String label_i;
        public String label_ii;
        public String label_iii;
        /**
         * These texts use the keys template_i and template_ii, unlike the template1 and template2
         * keys in the list, detail and search beans, so the field names must match this response's
         * keys.
         */
        public String template_i;
        public String template_ii;
        public String org_code;
        public String org_name;
        public String disease_code;
        public String disease_name;
        public String clinic_code;
        public String clinic_name;
        public String _id;
        public Long createdAt;
        public Long updatedAt;
        public Integer __v;
    }
}
