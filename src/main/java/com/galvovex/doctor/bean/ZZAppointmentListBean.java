/*
 * Holds the reply of the referral list: a numeric status, a message, and per referral its id,
 * names, status text, accepting organisation and apply time, all as strings.
 */
package com.galvovex.doctor.bean;

import java.util.List;

/**
 * Referrals applied for by the doctor, filtered by status.
 */
public class ZZAppointmentListBean {

    public int status;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String referralId;
        public String patientName;
        public String statusName;
        public String acceptOrgName;
        public String referralDepartment;
        public String doctorName;
        public String applyTime;
        public String applyUserName;
    }
}
