package com.galvovex.doctor.bean;

/**
 * The doctor's record at the CA service: open id, certificate process state and phone.
 */
public class SyncDoctorSearchBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String open_id;
        public String process;
        public String phone;
    }
}
