package com.galvovex.doctor.bean;

import java.io.Serializable;

/**
 * The logged-in doctor's record. The record is the chat kit's MyDoctorInfoBean.DataBean plus the
 * phone number.
 */
public class MyDoctorInfoBean implements Serializable {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean extends com.tencent.qcloud.tuikit.tuichat.bean.MyDoctorInfoBean.DataBean {
        public String phone;
    }
}
