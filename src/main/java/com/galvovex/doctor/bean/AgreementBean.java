package com.galvovex.doctor.bean;

/**
 * One article (user agreement or privacy policy); data is null when the article is missing.
 */
public class AgreementBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String content;
    }
}
