/*
 * Serializable response holder whose data block has a total and a result list of prescription
 * medicine lines. Each line mixes catalogue data such as code, name, specification and insurance
 * classes with dosing, frequency, packaging and payment fields. Types are mixed: most numbers are
 * Strings, price and dose_package_conversion_rate are Double, and flags are split between
 * primitive boolean and Boolean.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class MedicineDetailBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String _id;
            public String prescription_id;
            public String createdAt;
            public String updatedAt;
            public Integer __v;
            public String medicine_code;
            public String medicine_name;
            public String pinyin_code;
            /**
             * unit_amount and use_medicine_day are String here, while GetMedicineCountBean holds
             * them as Double and Integer, so values moved between the two need converting.
             */
            public String unit_amount;
            public String unit_name;
            public String use_medicine_day;
            /**
             * Primitive boolean fields default to false, while the Boolean fields below start
             * null.
             */
            public boolean is_delete;
            public String prescription_status;
            public String frequency_code;
            public String frequency_name;
            public String frequency_times;
            public String frequency_days;
            public String alias_id;
            public String specification;
            public String manufacture;
            public String medicine_class;
            public String license_number;
            public String inpatient_insure_class;
            public String outpatient_insure_class;
            public String dose;
            public String dose_unit_code;
            public String dose_unit_name;
            public String advice;
            public boolean is_can_delivery;
            public boolean is_doctor_sign;
            public String pay_status;
            public Double price;
            public String price_id;
            /**
             * These three m-prefixed fields share their names with fields of MedicineBean.
             */
            public String mTakeDescription;
            public String mMedicineCount;
            public String mDoctorAdvice;
            public String medicine_id;
            public Boolean is_base_medicine;
            /**
             * Initialised to false, so a newly constructed instance does not start with null here,
             * unlike the other Boolean fields.
             */
            public Boolean is_poison = false;
            public String total_unit_code;
            public String total_unit_name;
            public String package_amount;
            public String package_unit_code;
            public String package_unit_name;
            public String min_unit;
            public String pharmacology;
            public String medicine_channel_code;
            public String medicine_channel_name;
            public String product_name;
            public Boolean enabled;
            public Double dose_package_conversion_rate;
            public String history_medicine_code;

        }
    }
}
