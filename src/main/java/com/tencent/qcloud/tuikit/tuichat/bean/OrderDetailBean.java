/*
 * Models an order-detail response: a code/msg envelope around one DataBean that holds order
 * identifiers, status and money fields, deadlines and timestamps. Nested beans cover the contact,
 * a pre-consultation summary, an inquiry sheet, doctor and patient info, and a visit record.
 * Deserialization only fills fields, so each nested bean is null when its key is missing.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String schedule_id;
        public String patient_id;
        public String user_id;
        public String visit_id;
        public String status;
        public String doctor_id;
        public String visit_code;
        public String createdAt;
        public String updatedAt;
        public Integer __v;
        public String refund_reason;
        public String carteVital;
        public String appoint_code;
        public String group_name;
        public String coupon_no;
        public String diagnosis;
        public ContactBean contact;
        public String patient_name;
        /**
         * schedule_price and fee are Double while discount is Integer, so a fractional discount
         * does not parse.
         */
        public Double schedule_price;
        public Double fee;
        public Integer discount;
        public String content;
        public PreSummaryBean pre_summary;
        public InquirySheetBean inquiry_sheet;
        public String business_type;
        public String his_patient_id;
        public String weight;
        /**
         * Primitive booleans read false when absent, while the boxed Boolean fields further down
         * (is_child, is_self, is_evaluate and the remind flags) stay null. Only the boxed ones can
         * tell "absent" from false.
         */
        public boolean is_notice_ih_receive;
        public boolean is_notice_ih_cancel;
        /**
         * pay_time and the three deadline fields are Long and take numeric values, whereas
         * refund_time, cancel_time and finish_time are Strings; the two groups cannot be compared
         * without conversion.
         */
        public Long pay_time;
        public String channel;
        public String operate_from;
        public String regid;
        public Long pay_deadline;
        public Long order_deadline;
        public Long notice_doctor_deadline;
        public String refund_time;
        public String cancel_time;
        public String consultation_no;
        public String visit_times;
        public Boolean is_child;
        public Boolean is_self;
        public Boolean remind_will_finish;
        public Boolean remind_finished;
        public boolean is_prescription_order;
        public Boolean is_evaluate;
        /**
         * reserve_id is typed Object, so it holds whatever JSON shape arrives, with numbers as
         * Double under Gson's default policy.
         */
        public Object reserve_id;
        public String insure_type_code;
        public String apt_id;
        public boolean is_prescription;
        public PatientInfoBean patient_info;
        public List<String> image_list;
        public String org_code;
        public String _id;

        public DoctorInfoBean doctor_info;

        public VisitRecordBean visit_record;

        public  String finish_time;




        public static class ContactBean implements Serializable{

            public String name;
            public String idcard;
        }

        public static class PreSummaryBean implements Serializable{

            public String medication_history;
            public String past_history;
            public String pic_url;
            public PresentHistoryBean present_history;
            public String main_suit;
            public String allergy_history;
            public String examination;
            public String intent_main_suit;
            public String diagnosis;

            /**
             * age and gender are Strings in this summary, unlike the Integer age and sex in
             * PatientInfoBean.
             */
            public String age;
            public String gender;
            public String diagnosis_tag;
            public UserQuestion user_question;


            public static class PresentHistoryBean implements Serializable {

                public String time_of_onset;
                public String suspicious_inducement;
                public String diagnosis_and_treatment;
                public String main_symptoms;
                public String general_situation;
            }

            /**
             * Declares no fields, so any content under user_question is dropped and only the
             * object's presence survives as a non-null instance.
             */
            public static class UserQuestion implements Serializable {
            }
        }

        public static class InquirySheetBean implements Serializable{

            public String allergy_history;
            public String present_history;
            public String previous_history;
        }

        public static class DoctorInfoBean implements Serializable{

            public String name;
            public String org_name;
            public String org_code;
            public String title;
            public String clinic_code;
            public String clinic_name;
        }

        public static class PatientInfoBean implements Serializable {

            public String name;
            public String phone;
            public String pid;
            public Integer sex;
            public Integer age;
        }

        public static class VisitRecordBean implements Serializable{

            public String pid;
            public String visit_date;
            public String visit_type;
            public String disease_name;
            public String visit_dept;
            public String visit_doctor;
            public String status;
        }
    }
}
