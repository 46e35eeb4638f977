/*
 * Serializable custom message for patient payment, carrying business, patient, department, visit
 * and pid fields plus a date range. Every field defaults to an empty string.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class CustomPatientPaymentMessage implements Serializable {

    public String businessID = "";
    public String business_name = "";
    public String patient_name = "";
    public String dept_name = "";
    public String dept_code = "";
    public String visit_date = "";
    public String visit_times = "";
    public String pid = "";
    public String start_date = "";
    public String end_date = "";

}
