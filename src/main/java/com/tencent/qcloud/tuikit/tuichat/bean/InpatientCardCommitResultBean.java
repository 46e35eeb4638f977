/*
 * Deserialization model for the reply to an inpatient card submission. A code and msg envelope
 * wraps a single card record with its status, rejection and cancellation details, patient identity
 * and contact, deposit and payment method, department, ward and doctor assignments.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class InpatientCardCommitResultBean implements Serializable {
    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public String inpatient_card_id;
        /**
         * Integer here, while InpatientCardDataBean keeps status as a string, so the two models
         * cannot share status comparisons without conversion.
         */
        public Integer status;
        /**
         * The reject_* fields describe why, when and by whom the card was rejected; reject_type
         * further down classifies it.
         */
        public String reject_reason;
        public String reject_time;
        public String reject_person;
        /**
         * The cancel_* fields record when and by whom the card was cancelled, and its cancellation
         * state.
         */
        public String cancel_time;
        public String cancel_user;
        public String cancel_status;
        public String pid;
        public String patient_name;
        public String patient_card_type;
        public String patient_phone;
        public String cash_pledge;
        public String pay_method;
        public String dept_code;
        public String dept_name;
        public String ward_area;
        public String ward_area_code;
        public String plan_inpatient_date;
        public String patient_class_code;
        public String patient_class_id;
        public String init_dept_code;
        /**
         * Age and sex are the only integer fields besides status; the rest arrive as strings.
         */
        public Integer patient_age;
        public Integer patient_sex;
        public String pre_diagnosis_name;
        public String apply_time;
        public String disease_level;
        public String vip;
        public String ih_visit_id;
        public String visit_doctor_code;
        public String visit_doctor_name;
        public String visit_doctor_id;
        public String visit_doctor_phone;
        public String duty_doctor_name;
        public String duty_doctor_code;
        public String duty_nurse_name;
        public String duty_nurse_code;
        public String credit_class;
        public String price_class;
        public String pre_diagnosis_code;
        public String reject_type;
        public String inpatient_times;
        public String patient_idcard;
        public String bed_name;

    }
}
