package com.galvovex.doctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of register schedules (a doctor's session on a day); size is the total count.
 */
public class ZZDoctorScheduleBean {

    public int status;
    public String message;
    public int size;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public Integer id;
        public String doctor_name;
        public String doctor_code;
        public String org_name;
        public String org_code;
        public String clinic_name;
        public String clinic_code;
        public String position;
        public String specialty;
        /** epoch ms of the day */
        public long work_date;
        /** e.g. 上午 / 下午 */
        public String periods;
        public String register_fee;
        /** booked and bookable numbers */
        public int admit_num;
        public int admit_amount;
    }
}
