/*
 * Response of the prescription sync from the hospital system (IH): code 200 with an empty
 * error_msg means the prescriptions were taken over.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class SyncIHPrescriptionBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public String error_msg;
    }
}
