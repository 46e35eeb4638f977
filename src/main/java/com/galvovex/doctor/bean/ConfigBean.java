package com.galvovex.doctor.bean;

/**
 * Basic config of the doctor's org; ywx_client_id is the CA signing client id.
 */
public class ConfigBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String ywx_client_id;
    }
}
