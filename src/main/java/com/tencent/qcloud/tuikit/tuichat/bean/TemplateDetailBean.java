/*
 * Response of one prescription template (GET URL_PRSCRIPTION_TEMPLATE/{id}); its data is also sent
 * back as the body of the template update. Case history and medicine rows are those of the
 * prescription request beans.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class TemplateDetailBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String _id;
        public String template_name;
        public String doctor_name;
        public CaseHistoryBean case_history;
        public List<PrescriptionDetailBean> prescription_detail;

        public static class CaseHistoryBean extends ModifyPrescriptionBean.CaseHistoryBean {
        }

        public static class PrescriptionDetailBean extends SubmitPrescribeDetailBean.PrescriptionDetailBean {
        }
    }
}
