/*
 * Models the profile reply for a single expert: one result object, not a list, with the user's
 * name, photo and job experience text, and the department and hospital they belong to, each id
 * paired with its name.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

public class HZExpertInfoBean implements Serializable {

    public Integer code;
    public DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {

        public ResultBean result;

        public static class ResultBean implements Serializable {

            public String userLid;
            public String userName;
            public String userPhoto;
            public String userJobexper;
            public String deptLid;
            public String deptName;
            public String hospitalLid;
            public String hospitalName;
        }
    }
}
