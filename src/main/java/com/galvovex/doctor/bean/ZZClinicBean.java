package com.galvovex.doctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Clinics (departments) of the target organisation found by a keyword.
 */
public class ZZClinicBean {

    public int status;
    public String message;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String name;
        public String code;
        public String org_code;
    }
}
