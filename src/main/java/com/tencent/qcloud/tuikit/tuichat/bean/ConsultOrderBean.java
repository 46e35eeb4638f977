/*
 * Serializable consultation order payload: message business ID, consult type, patient details,
 * free-text content, image list and a self-pay flag.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class ConsultOrderBean implements Serializable {

    public String businessID;
    public String consult_type;
    public Integer gender;
    public Integer age;
    public String patient_name;
    public String content;
    public List<String> imagelist;
    public Boolean is_pay_by_self;
}
