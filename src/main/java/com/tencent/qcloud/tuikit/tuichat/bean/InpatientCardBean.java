/*
 * Deserialization model for an inpatient card list response: a code and msg envelope around a list
 * of card records. Each record holds patient, department, ward, bed, doctor, nurse, visit, deposit
 * and settlement details as strings.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class InpatientCardBean implements Serializable {
    /**
     * Result code and message of the response; the data list can be read once the code shows
     * success.
     */
    public Integer code;
    public String msg;
    /**
     * One entry per inpatient card; the list may be null or empty when there are no cards.
     */
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String inpatient_card_id;
        public String pid;
        public String patient_name;
        public String patient_class_id;
        public String patient_class_code;
        public String dept_code;
        public String dept_name;
        public String ward_area_code;
        public String ward_area;
        public String bed_id;
        public String bed_name;
        public String plan_inpatient_date;
        public String price_class;
        public String visit_doctor_id;
        public String visit_doctor_name;
        public String visit_doctor_code;
        public String duty_doctor_name;
        public String duty_doctor_code;
        public String duty_nurse_name;
        public String duty_nurse_code;
        public String init_dept_code;
        public String vip;
        public String status;
        public String ih_visit_id;
        public String visit_times;
        public String apply_time;
        public String cash_pledge;
        public String valid;
        public String credit_class;
        public String inpatient_date;
        public String discharge_date;
        public String settle_status;
        /**
         * The only numeric field in the record. Every other value, including cash_pledge and
         * status, stays a string.
         */
        public Integer use_individual_account;
    }
}
