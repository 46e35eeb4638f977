/*
 * Serializable custom message for an inpatient card with business, patient, status, date and
 * doctor fields, all defaulting to empty strings.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class CustomInPatientCardMessage implements Serializable {

    public String businessID = "";
    public String business_name = "";
    public String patient_name = "";
    public String apply_time = "";
    public String status = "";
    public String pid = "";
    public String end_date = "";
    public String start_date = "";
    public String doctor_code = "";
    public String cancel_status = "";
    /**
     * Prints only businessID through end_date. start_date, doctor_code and cancel_status are left
     * out, so two messages that differ only in those fields give the same text. Fields default to
     * "", so "null" appears only if a caller sets one to null.
     */
    @Override
    public String toString() {
        return "CustomInPatientCardMessage{" +
                "businessID='" + businessID + '\'' +
                ", business_name='" + business_name + '\'' +
                ", patient_name='" + patient_name + '\'' +
                ", apply_time='" + apply_time + '\'' +
                ", status='" + status + '\'' +
                ", pid='" + pid + '\'' +
                ", end_date='" + end_date + '\'' +
                '}';
    }
}
