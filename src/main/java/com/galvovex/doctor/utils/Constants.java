package com.galvovex.doctor.utils;

import com.galvovex.doctor.bean.MyDoctorInfoBean;

/** The profile of the logged-in doctor as last read from the server. */
public class Constants {
    private static MyDoctorInfoBean doctorInfoBean;

    public static MyDoctorInfoBean getDoctorInfoBean() {
        return doctorInfoBean;
    }

    public static void setDoctorInfoBean(MyDoctorInfoBean bean) {
        doctorInfoBean = bean;
    }
}
