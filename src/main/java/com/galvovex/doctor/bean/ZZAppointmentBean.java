package com.galvovex.doctor.bean;

/**
 * Referral booking request for a patient record and a schedule slot.
 */
public class ZZAppointmentBean {

    public String userName;
    public String applyOrgCode;
    public String patientSource;
    public String reserveChannel;
    public String patientId;
    public String scheduleId;
    public String parttimeno;
    public String starttime;
    public String endtime;
    public String diseaseHistory;
    public String presIllHis;
    public String treat;
    public String brief;
}
