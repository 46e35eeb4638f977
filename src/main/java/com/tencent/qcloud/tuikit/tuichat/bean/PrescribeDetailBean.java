/*
 * Models a prescription-detail response: the envelope wraps one DataBean holding patient and
 * doctor context, a case history with its diagnoses, and a list of prescription orders. Each order
 * carries its own medicine detail rows. The nested classes mirror the JSON nesting, so each list
 * holds the bean class declared beside it. CaseHistoryBean is a member of DataBean, not of the
 * outer class, despite its indentation.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class PrescribeDetailBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String consultation_id;
        public String patient_id;
        public String org_code;
        public String advice;
        public String deal_opinion;
        public String doctor_code;
        public String patient_name;
        public Integer age;
        public Boolean is_self;
        public String dept_code;
        public String order_from;
        /**
         * age_unit is kept beside the Integer age, so age alone does not fix the unit.
         */
        public String age_unit;
        public Boolean is_preparation_medicine;
        public Boolean is_medicine_from_out;
        public Boolean is_skin_test;
        public String dept_name;
        public String ca_image;
        /**
         * Each entry is a separate prescription order with its own code, status and detail rows; a
         * missing key leaves this null, and an empty JSON array leaves it empty.
         */
        public List<PrescriptionOrderBean> prescription_info;
        /**
         * weight is typed Object, so it may arrive as a number, a string or another JSON shape and
         * must be inspected before use.
         */
        public Object weight;
        public String doctor_id;
        public CaseHistoryBean case_history;
        public String user_id;
        public Integer __v;
        public String p_bar_code;
        public String p_bar_code_img;
        public String invoice_id;
        public String charge_code;
        public String charge_type;
        public String sex;
        public String pid;
        public String doctor_name;


        public static class PrescriptionOrderBean implements Serializable {

            public String pay_status;
            public String prescription_code;
            public String prescription_status;
            public String prescription_type;
            /**
             * createdAt and updatedAt are primitive long here, read as numbers and 0 when absent,
             * whereas the detail rows below hold createdAt and updatedAt as Strings.
             */
            public long createdAt;
            public long updatedAt;
            public String _id;
            public String prescription_no;
            public String patient_no;
            public Integer times;
            public List<PrescriptionDetailBean> prescription_detail;
            public String order_from;
            public Double total_amount;

            public static class PrescriptionDetailBean implements Serializable {

                public String medicine_code;
                public String medicine_specification;
                public Double unit_amount;
                public Boolean is_doctor_sign;
                public String frequency_name;
                public String frequency_code;
                public String prescription_id;
                public String total_unit_name;
                public Double dose_package_conversion_rate;
                public Integer medicine_amount;
                public String package_unit_name;
                public String medicine_channel_name;
                public String _id;
                public String medicine_class;
                public String medicine_channel_code;
                public String package_unit_code;
                public String total_unit_code;
                public String min_unit;
                public String medicine_id;
                public String unit_name;
                public String price_id;
                /**
                 * dose is Integer here, so only whole numbers parse; the Double dose in
                 * ModifyPrescriptionBean takes fractions. Prices are split the same way:
                 * wholesale, standard and purchase prices are Integer, while trade_price is
                 * Double.
                 */
                public Integer dose;
                public String medicine_type;
                public String dose_unit_name;
                public Integer package_amount;
                public String medicine_name;
                public String advice;
                public String updatedAt;
                public String approval_code;
                public Integer self_pay_proportion;
                public Boolean is_self_prepare;
                public Boolean is_self_pay;
                public Integer wholesale_price;
                public String charge_project;
                public Integer use_medicine_day;
                public String createdAt;
                public Integer __v;
                public String dose_unit_code;
                public Integer standard_price;
                public Integer purchase_price;
                public Double trade_price;
                public String insure_code;
                public String insure_charge_type;
                public String insure_grade;
                public String insure_info;
                public Integer insure_pay_proportion;
                public Boolean enable_edit;
                /**
                 * Declared as List<?>, so Gson builds the elements through its Object handling
                 * (maps, lists, Doubles, strings) and they carry no typed fields.
                 */
                public List<?> check_price_detail;
                public Boolean is_can_delivery;
                public Boolean is_delete;

            }
        }

        /**
         * Unlike the case history in ModifyPrescriptionBean, this one also carries record-keeping
         * fields: owner ids, timestamps as Strings, and __v.
         */
        public static class CaseHistoryBean implements Serializable{

        public String novel_epidemic_history;
        public String past_history;
        public String present_history;
        public String complaints;
        public String advice;
        public String allergy_history;
        public String pestis_epidemic_history;
        public String deal_opinion;
        public String _id;
        public String consultation_id;
        public String patient_id;
        public Boolean is_self;
        public String user_id;
        public String doctor_id;
        public String createdAt;
        public String updatedAt;
        public Integer __v;
        public List<DiagnosisListBean> diagnosis_list;

        public static class DiagnosisListBean implements Serializable {

            public String diagnosis_type;
            public String diagnosis_name;
            public String diagnosis_id;
            public String diagnosis_code;

        }
    }

    }

}
