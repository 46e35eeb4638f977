package com.galvovex.doctor.bean;

/**
 * IM credentials of the logged-in doctor: the IM app id and the user signature.
 */
public class IMSignBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int sdkappid;
        public String userSig;
    }
}
