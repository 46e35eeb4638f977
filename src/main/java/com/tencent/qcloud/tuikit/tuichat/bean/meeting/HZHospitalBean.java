/*
 * Models the hospital list reply: data.result is a plain list of hospitalLid and hospitalName
 * pairs, with no total or paging fields.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

public class HZHospitalBean implements Serializable {

    public Integer code;
    public DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String hospitalLid;
            public String hospitalName;
        }
    }
}
