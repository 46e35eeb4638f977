/*
 * Serializable response holder whose data block has a total and a result list of wards, each with
 * its own code and name plus a dept_name and dept_code.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class InpatientWardBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String _id;
            public String org_code;
            public Long createdAt;
            public Long updatedAt;
            public Integer __v;
            public String code;
            public String name;
            public String dept_name;
            public String dept_code;
        }
    }
}
