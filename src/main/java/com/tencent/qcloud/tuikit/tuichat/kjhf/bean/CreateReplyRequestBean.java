package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;

/**
 * Request body for creating a template. The field names must match the server's JSON keys.
 */
public class CreateReplyRequestBean implements Serializable {

    /**
     * label : 内科
     * template_type : 1
     * title : title
     * template1 : template_i
     * template2 : template_ii
     * org_code : org_code
     * org_name : 内科
     * disease_code : disease_code
     * disease_name : 胃溃疡
     * clinic_code : clinic_code
     * clinic_name : 门诊
     */

    public String label;
    /**
     * A primitive int, so this is sent as 0 when it is not set.
     */
    public int template_type;
    public String title;
    public String template1;
    public String template2;
    public String org_code;
    public String org_name;
    public String disease_code;
    public String disease_name;
    public String clinic_code;
    public String clinic_name;
    /**
     * Template text fields hold up to three templates.
     */
    public String template3;
}
