/*
 * Holds a prescription message payload of identifiers, names and a diagnosis list. Its
 * DiagnosisListBean carries the same four diagnosis fields as the one in MessageInfoServer's
 * custom data.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class MessagePrescribeBean implements Serializable {

    public String businessID;
    public String id;
    public String consultation_id;
    public String prescription_code;
    public String patient_name;
    public String business_name;
    public List<DiagnosisListBean> diagnosis_list;

    public static class DiagnosisListBean implements Serializable{

        public String diagnosis_id;
        public String diagnosis_code;
        public String diagnosis_name;
        public String diagnosis_type;

    }
}
