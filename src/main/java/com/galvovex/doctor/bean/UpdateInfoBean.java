package com.galvovex.doctor.bean;

/**
 * Newest app version on the server; also carries the switch that enables prescribing.
 */
public class UpdateInfoBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int version_code;
        public String version_name;
        public String description;
        public String apk_url;
        public boolean force_update;
        public boolean is_use_prescription;
        public int type;
    }
}
