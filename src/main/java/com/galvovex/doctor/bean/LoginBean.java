package com.galvovex.doctor.bean;

/**
 * Login reply: the doctor's org, id card, id and the session token.
 */
public class LoginBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String org_code;
        public String idCard;
        public String doctor_id;
        public String token;
    }
}
