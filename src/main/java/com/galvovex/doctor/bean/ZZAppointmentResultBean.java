package com.galvovex.doctor.bean;

/**
 * Reply to a referral booking: status 1 with data is success.
 */
public class ZZAppointmentResultBean {

    public int status;
    public String message;
    public Object data;
}
