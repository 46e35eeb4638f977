/*
 * Serializable response holder with code, message and a data block whose total and result list
 * carry diagnosis entries, each with a code, name, pinyin_code and several yes/no flags.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class DiagnoseBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String _id;
            public String code;
            public String name;
            /**
             * createdAt and updatedAt are String here, not Long as in ClinicBean.
             */
            public String createdAt;
            public String updatedAt;
            public Integer __v;
            public String diagnosis_system_code;
            /**
             * Boxed Boolean flags can be null when unset, besides true or false.
             */
            public Boolean is_chronic_disease;
            public Boolean is_infectious_disease;
            public Boolean is_insure_pay;
            public Boolean is_special_disease;
            public String pinyin_code;
            public Boolean enabled;
        }
    }

}
