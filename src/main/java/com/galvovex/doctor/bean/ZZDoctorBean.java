/*
 * Reply of a doctor search: status and message, then per doctor the name, position and specialty,
 * with organisation and clinic as name-and-code pairs; entries are Serializable.
 */
package com.galvovex.doctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Doctors of the target organisation found by a keyword.
 */
public class ZZDoctorBean {

    public int status;
    public String message;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String name;
        public String org_name;
        public String org_code;
        public String position;
        public String clinic_name;
        public String clinic_code;
        public String specialty;
    }
}
