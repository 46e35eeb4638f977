package com.galvovex.doctor.bean;

/**
 * Reply to a change of CA sign status; msg is shown to the user.
 */
public class ModifyStatusBean {

    public Integer code;
    public String msg;
}
