package com.galvovex.doctor.bean;

/**
 * Patient record sent before a referral is booked.
 */
public class ZZPatientInfoCommitBean {

    public String org_code;
    public String address;
    public String birth;
    public String drugHistory;
    /** 01 = ID card */
    public String card_type;
    public String id_card;
    public String patient_name;
    public String mobile;
    /** BS001 male, BS002 female */
    public String sex;
}
