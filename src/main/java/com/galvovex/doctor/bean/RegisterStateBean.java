package com.galvovex.doctor.bean;

/**
 * Whether a phone number is already registered (data true).
 */
public class RegisterStateBean {

    public int code;
    public String msg;
    public boolean data;
}
