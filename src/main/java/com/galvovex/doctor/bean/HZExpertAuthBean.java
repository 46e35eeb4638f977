package com.galvovex.doctor.bean;

/**
 * HZ server reply for the logged-in expert: his HZ user id and the counts of open applications
 * and consultations.
 */
public class HZExpertAuthBean {

    public Integer code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public ResultBean result;

        public static class ResultBean {
            public String userLid;
            public String appNum;
            public String conNum;
        }
    }
}
