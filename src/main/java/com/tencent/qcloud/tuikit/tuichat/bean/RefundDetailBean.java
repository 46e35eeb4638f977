/*
 * Wraps one refund record in a code/msg envelope; fee is a Double and refund_time a String, and no
 * conversion is done here.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class RefundDetailBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String refund_reason;
        public String doctor_name;
        public String refund_time;
        public String patient_name;
        public Double fee;
    }
}
