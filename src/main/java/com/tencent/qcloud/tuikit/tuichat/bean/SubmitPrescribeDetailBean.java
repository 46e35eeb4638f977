/*
 * Request body of a new prescription (or case record), and of a prescription template saved from
 * the form. The case history and the medicine rows are the ones of ModifyPrescriptionBean; a row
 * here also carries the price as text.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class SubmitPrescribeDetailBean implements Serializable {

    public String org_code;
    public String order_from;
    public String prescription_type;
    public String prescription_status;
    public String ca_image;
    public String consultation_id;
    public boolean is_open_medicine;
    public boolean is_medicine_from_out;
    public CaseHistoryBean case_history;
    public List<PrescriptionDetailBean> prescription_detail;
    /** Set only when the form is saved as a template. */
    public String doctor_name;
    public String dept_code;
    public String template_name;
    public String template_type;
    public String share_type;

    public static class CaseHistoryBean extends ModifyPrescriptionBean.CaseHistoryBean {
    }

    public static class PrescriptionDetailBean extends ModifyPrescriptionBean.PrescriptionDetailBean {
        public String price;
    }
}
