/*
 * Request body for submitting an inpatient card: organisation, consultation, department, doctor,
 * ward, planned admission date, pre-diagnosis, deposit and disease level.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class InpatientCardCommitBean implements Serializable {

    public String org_code;
    public String consultation_no;
    public String dept_name;
    public String dept_code;
    public String visit_doctor_code;
    public String visit_doctor_phone;
    public String visit_doctor_name;
    public String ward_area;
    public String ward_area_code;
    public String plan_inpatient_date;
    public String vip;
    public String pre_diagnosis_name;
    public String pre_diagnosis_code;
    /**
     * Sent as a number here, while the response models carry cash_pledge as a string.
     */
    public Double cash_pledge;
    public String supplement;
    public String disease_level;
}
