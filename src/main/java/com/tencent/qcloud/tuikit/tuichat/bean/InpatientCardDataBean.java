/*
 * Deserialization model for a list of submitted inpatient cards: a code and msg envelope around
 * card records. The records carry status, patient identity and contact, department, ward,
 * admission plan, pre-diagnosis, deposit, supplement and doctor and nurse assignments.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class InpatientCardDataBean implements Serializable {
    public Integer code;
    public String msg;
    /**
     * One entry per submitted card; the list may be null or empty when nothing was returned.
     */
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String inpatient_card_id;
        /**
         * A string here, unlike the Integer status in InpatientCardCommitResultBean.
         */
        public String status;
        public String pid;
        public String patient_name;
        public String patient_card_type;
        public String patient_phone;
        public String dept_code;
        public String dept_name;
        public String ward_area;
        public String ward_area_code;
        public String plan_inpatient_date;
        public String patient_class_code;
        public String patient_class_id;
        public String init_dept_code;
        /**
         * Age and sex are the only numeric fields in the record.
         */
        public Integer patient_age;
        public Integer patient_sex;
        public String pre_diagnosis_name;
        public String apply_time;
        public String disease_level;
        public String cash_pledge;
        public String supplement;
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
        public String patient_idcard;
        /**
         * Cancellation state, kept apart from status, so a card's status and cancel_status are
         * read separately.
         */
        public String cancel_status;

    }
}
