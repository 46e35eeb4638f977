/*
 * Serializable holder for a response of code, message and a data block, whose total and result
 * list carry per-department records.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class ClinicBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String _id;
            public String org_code;
            /**
             * Timestamps are boxed Long here, so they stay null when unset; DiagnoseBean keeps its
             * timestamps as String.
             */
            public Long createdAt;
            public Long updatedAt;
            public Integer __v;
            public String dept_name;
            public String dept_code;
            public String admission_pathway;
        }
    }
}
