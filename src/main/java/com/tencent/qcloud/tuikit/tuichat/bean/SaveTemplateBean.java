/*
 * Models the response to saving a prescription template: an envelope around the stored template.
 * The template keeps its medicine rows, a reduced case history and a diagnosis list of its own.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class SaveTemplateBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String prescription_type;
        public String deal_opinion;
        public String _id;
        public String advice;
        public String doctor_id;
        public String template_name;
        public String share_type;
        public String template_type;
        public List<PrescriptionDetailBean> prescription_detail;
        public String org_code;
        public String dept_code;
        public CaseHistoryBean case_history;
        /**
         * The diagnosis list sits on the template itself, not inside case_history, and its entries
         * lack the diagnosis_type field found in the other diagnosis beans.
         */
        public List<DiagnosisListBean> diagnosis_list;
        public String updatedAt;
        public String createdAt;
        public Integer __v;

        public static class PrescriptionDetailBean implements Serializable {

            /**
             * Frequency and dose unit are single strings here, rather than the code and name pairs
             * used by the detail rows in ModifyPrescriptionBean.
             */
            public String dose_unit;
            public Integer use_medicine_day;
            public String frequency;
            public Double dose;
            public String medicine_name;
            public Integer medicine_amount;
            public String medicine_code;
            public String medicine_channel_code;
            public String medicine_channel_name;
            public String medicine_specification;
            public String price_id;
            public Double dose_package_conversion_rate;
            public Boolean is_doctor_sign;
            public String medicine_class;
            public String medicine_type;
            public String charge_project;
        }

        public static class CaseHistoryBean implements Serializable {

            /**
             * Only five history fields are kept; Gson skips other keys, such as advice or
             * allergy_history, when reading.
             */
            public String novel_epidemic_history;
            public String past_history;
            public String present_history;
            public String complaints;
            public String pestis_epidemic_history;

        }

        public static class DiagnosisListBean implements Serializable{

            public String diagnosis_name;
            public String diagnosis_id;
            public String diagnosis_code;

        }
    }
}
