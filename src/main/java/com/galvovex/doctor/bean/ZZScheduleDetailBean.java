/*
 * Reply listing a schedule's time slots; each slot's parttimeno, starttime and endtime share names
 * with fields of ZZAppointmentBean.
 */
package com.galvovex.doctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Time slots of one schedule.
 */
public class ZZScheduleDetailBean {

    public int status;
    public String message;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String parttimeno;
        public String starttime;
        public String endtime;
    }
}
