package com.galvovex.doctor.bean;

import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of prescriptions waiting for (or done with) the doctor's CA signature. origin_data is
 * the prescription as written: the chat kit's prescription detail plus its medicine rows.
 */
public class CASignBean {

    public int code;
    public String msg;
    public DataBeanX data;

    public static class DataBeanX {
        public int total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            public String unique_id;
            public String prescription_id;
            public String patient_name;
            public String sex;
            public String age;
            /** epoch ms */
            public long createdAt;
            public boolean is_self_sign;
            public OriginDataBean origin_data;

            public static class OriginDataBean extends PrescribeDetailBean.DataBean {
                public List<PrescriptionDetailBean> prescription_detail;

                public static class PrescriptionDetailBean
                        extends PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean {
                }
            }
        }
    }
}
