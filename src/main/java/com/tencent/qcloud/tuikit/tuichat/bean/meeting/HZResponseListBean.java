/*
 * Models a page of consultation invitation rows, the counterpart of HZConsultListBean. Each row
 * names the inviting user, department and hospital rather than the invited one. It also adds
 * waitTime and the inviter's IM id, alongside the status code, its display name and the group.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

public class HZResponseListBean implements Serializable {

    public Integer code;
    public HZResponseListBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable{

        public ResultBean result;

        public static class ResultBean implements Serializable{

            /**
             * A String total, so parse it before comparing it with how many rows are held.
             */
            public String total; //总数
            public List<RowsBean> rows;

            public static class RowsBean implements Serializable{

                public String appLid;
                public String patientName;
                public String patientSex;     // 性别（0：不明，1：男，2：女，9：未说明）
                public String patientAge;
                public String emergencyLevel;
                public String consultationPurpose;   //'会诊目的',
                public String waitTime;  //'等待时间',
                public String conTime;    //'接单时间',
                public String appTime ;    //'邀请时间',
                public String appDeptLid; //'邀请来源科属id',
                public String appDeptName; //'邀请来源科属名称',
                public String appHospitalLid; //'邀请来源院区id',
                public String appHospitalName; //'邀请来源院区名称',
                public String appUserLid; //'邀请者id',
                public String appUserName; //'邀请者名称',
                public String evaluatedFlag;
                public String groupId; //'会诊房间id',
                public String appStatus; //'0:提交申请，1：正常接收 ，2：拒绝接收 ，3：呼叫中，4：会诊中，5：反馈结论，6：结束
                public String appStatusName;
                /**
                 * IM identity of the inviter, kept separate from appUserLid.
                 */
                public String appUserIm;  //  邀请者 IMID

            }
        }
    }
}
