/*
 * Models the department list reply: data.result is a flat list of deptLid and deptName pairs. In
 * the sample above, the first entry stands for all departments.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

/**
 * {
 * "code":200,
 * "data":{
 * "result":[
 * {
 * "deptLid":0,
 * "deptName":"所有科室"
 * },
 * {
 * "deptLid":"1001040-0006",
 * "deptName":"发热门诊"
 * }
 * ]
 * },
 * "message":"Success",
 * "timestamp":1650517932866
 * }
 */

public class HZDeptLidBean implements Serializable {
    /**
     * code : 200
     * data : {"result":[{"deptLid":0,"deptName":"所有科室"},{"deptLid":"1001040-0006","deptName":"发热门诊"}]}
     * message : Success
     * timestamp : 1650517932866
     */

    public Integer code;
    public DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {
        /**
         * Entries keep the order of the JSON array, so the all-departments entry in the sample
         * stays first.
         */
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            /**
             * deptLid : 0
             * deptName : 所有科室
             */

            public String deptLid;
            public String deptName;
        }
    }
}
