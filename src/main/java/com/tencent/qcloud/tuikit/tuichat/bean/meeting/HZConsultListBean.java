/*
 * Models one page of the consultation applications list. data.result gives a total count and a
 * rows list, where each row summarises one application: patient basics, the invited user,
 * department and hospital, the status code and its display name, times, group and evaluation flag.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

public class HZConsultListBean implements Serializable {

    public Integer code;
    public HZConsultListBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {

        public HZConsultListBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {

            /**
             * The total is a String, so parse it before comparing it with the number of rows
             * loaded.
             */
            public String total;
            public List<HZConsultListBean.DataBean.ResultBean.RowsBean> rows;

            public static class RowsBean implements Serializable {

                public String appLid;            //申请单id
                public String patientName;       //病人姓名
                public String patientSex;        // 病人性别
                public String patientAge;
                public String emergencyLevel;    //紧急程度
                public String consultationPurpose; //会诊目的
                public String conUserName; //被邀请者 名字
                public String conDeptLid;//被邀请者 科室id
                public String conDeptName;// 被邀请者 科室名字
                public String conHospitalLid;//被邀请者 医院id
                public String conHospitalName; // 被邀请者 医院名字
                /**
                 * appStatus is the code to compare against; appStatusName is its text, ready to
                 * show.
                 */
                public String appStatus; // 申请状态
                public String appStatusName;//申请状态
                public String conTime; //会诊时间
                public String appTime;
                public String groupId;// 群
                public String evaluatedFlag;//评价结果
                public String conUserIm;// 被邀请者IM
                public String conUserLid;//被邀请者id

            }
        }
    }
}
