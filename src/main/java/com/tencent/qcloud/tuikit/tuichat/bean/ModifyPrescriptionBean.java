/*
 * Describes a prescription as a plain tree of public fields: top-level status and origin fields, a
 * case history with its own diagnosis list, and a list of medicine detail rows. Unlike the
 * response beans in this package it has no code/msg envelope, so it is the payload itself. Its
 * nested classes share simple names with classes elsewhere in the package (DiagnosisListBean,
 * PrescriptionDetailBean, CaseHistoryBean), so imports must name the intended outer class.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class ModifyPrescriptionBean implements Serializable{

    /**
     * Primitive boolean, so it is false rather than null when unset or absent from the JSON;
     * is_delete in the detail rows behaves the same way.
     */
    public boolean is_open_medicine;
    public String prescription_status;
    public String org_code;
    public String consultation_id;
    public String advice;
    public String order_from;
    public String ca_image;
    public String prescription_type;
    public String deal_opinion;
    public CaseHistoryBean case_history;
    public List<PrescriptionDetailBean> prescription_detail;

    public static class PrescriptionDetailBean implements Serializable{

        public String medicine_code;
        public String medicine_specification;
        /**
         * Quantities such as unit_amount, dose and dose_package_conversion_rate are Double here,
         * so fractional values are accepted.
         */
        public Double unit_amount;
        public Boolean is_doctor_sign;
        public String frequency_name;
        public String frequency_code;
        public String prescription_id;
        public String total_unit_name;
        public Integer medicine_amount;
        public String package_unit_name;
        public String medicine_channel_name;
        public String _id;
        public String medicine_class;
        public String medicine_channel_code;
        public String package_unit_code;
        public Double dose_package_conversion_rate;
        public String total_unit_code;
        public String min_unit;
        public String medicine_id;
        public Boolean is_can_delivery;
        public String alias_id;
        public String unit_name;
        public String charge_project;
        public String price_id;
        public Double dose;
        public String medicine_type;
        public String dose_unit_name;
        public String dose_unit_code;
        public Integer package_amount;
        public String medicine_name;
        public boolean is_delete;
        public String advice;
        public Integer use_medicine_day;

    }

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
        public List<DiagnosisListBean> diagnosis_list;

        public static class DiagnosisListBean implements Serializable {

            public String diagnosis_type;
            public String diagnosis_name;
            public String diagnosis_id;
            public String diagnosis_code;

        }
    }
}
