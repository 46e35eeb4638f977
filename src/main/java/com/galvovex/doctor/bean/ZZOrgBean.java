package com.galvovex.doctor.bean;

import java.util.List;

/**
 * Organisations that accept referrals from the applying organisation.
 */
public class ZZOrgBean {

    public int status;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String orgName;
        public String orgCode;
    }
}
