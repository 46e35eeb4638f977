package com.galvovex.doctor.bean;

import java.util.List;

/**
 * Request body that marks prescriptions as signed by the doctor himself.
 */
public class ModifySignStatusBean {

    public String org_code;
    public List<CaPrescriptionInfoBean> ca_prescription_info;

    public static class CaPrescriptionInfoBean {
        public String unique_id;
        public boolean is_self_sign;
    }
}
