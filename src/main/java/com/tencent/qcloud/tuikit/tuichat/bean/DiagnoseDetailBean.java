/*
 * Serializable record of one diagnosis: its id, type and code, plus a display name.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class DiagnoseDetailBean implements Serializable {
    public String diagnosis_id;
    public String diagnosis_type;
    public String diagnosis_code;
    public String mDiagnoseName;
}
