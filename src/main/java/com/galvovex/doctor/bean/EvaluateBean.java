package com.galvovex.doctor.bean;

import java.util.List;

/**
 * One page of patients' evaluations of the doctor; total counts all pages.
 */
public class EvaluateBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int total;
        public List<ResultBean> result;

        public static class ResultBean {
            /** the evaluation id, used to show or hide it */
            public String _id;
            public String patient_name;
            /** score 1..5 */
            public float score;
            public String content;
            public String createdAt;
            /** shown to other patients */
            public boolean is_show;
        }
    }
}
