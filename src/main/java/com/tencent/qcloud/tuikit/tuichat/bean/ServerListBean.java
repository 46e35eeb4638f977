/*
 * Page of a doctor's service (consultation) records: each row holds the consultation, its patient,
 * doctor, fee, business type code and order status code.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class ServerListBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String consultation_no;
            public String patient_name;
            public String business_type;
            public String content;
            public String status;
            public String fee;
            public String doctor_name;
            public String doctor_title;
            public String clinic_name;
            public String create_time;
        }
    }
}
