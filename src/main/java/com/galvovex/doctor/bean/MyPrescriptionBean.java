package com.galvovex.doctor.bean;

/**
 * One row of the "my prescriptions" review list.
 */
public class MyPrescriptionBean {

    public String mPatientDes;
    public String mPrescriptionNo;
    public String mPrescriptionStatus;
    public String mDiagnose;
    public String mDepartment;
    public String mDrugsDetail;
    public String mSuggestion;
    public String mPrescriptionTime;
}
