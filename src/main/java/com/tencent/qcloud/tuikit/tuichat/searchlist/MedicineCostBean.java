/*
 * Serializable response whose data is a direct list of cost rows; every row field is a String,
 * including charge_amount and charge_price.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class MedicineCostBean implements Serializable {

    public Integer code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public String ticket_id;
        public String visit_date;
        public String end_date;
        public String dept_name;
        public String caoyao_fu;
        /**
         * Amount and price are text, so they must be parsed before any arithmetic;
         * Double.parseDouble throws NumberFormatException on empty or non-numeric text.
         */
        public String charge_amount;
        public String medical_insurance_level;
        public String pbar_code;
        public String drug_status;
        public String visits_number;
        public String payment_method;
        public String patient_id;
        public String ticket_type;
        public String charge_price;
        public String specification;
        public String ticket_content;
    }
}
