package com.galvovex.doctor.bean;

/**
 * Consultation counters of a doctor: today's and all-time.
 */
public class ConsultBaseBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int today_nums;
        public int service_total;
    }
}
