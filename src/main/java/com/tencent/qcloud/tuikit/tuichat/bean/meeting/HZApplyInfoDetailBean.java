/*
 * Models the detail reply for one consultation application. The envelope's data.result holds the
 * full record: the patient fields also found on the submit form, plus the names, times and IM
 * identities of both the applying and the invited side, the status code, the group, the opinion
 * text and two attachment lists. Case attachments and opinion attachments share one row type.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

public class HZApplyInfoDetailBean implements Serializable {

    /**
     * Boxed Integer, so an absent code stays null, and unboxing it throws NullPointerException.
     */
    public Integer code;
    public HZApplyInfoDetailBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {

        public HZApplyInfoDetailBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {

            public String patientId;            // 患者编号
            public String patientName;          // 患者姓名
            public String patientLid;

            public String patientSex;           // 性别（0：不明，1：男，2：女，9：未说明）
            public String patientAge;           // 年龄
            public String patientMobileTel;     // 手机号码
            public String patientAddress;       // 居住地址
            public String emergencyLevel;       // 紧急程度，默认普通(0:一般,1:紧急)
            public String medicalInfoContent;   // 病情简介
            public String consultationPurpose;  // 会诊目的
            public String idCardNo;

            public String conDeptLid;     // 被邀请者科室编号;
            public String conDeptName;    // 被邀请科属名称
            public String conUserLid;     // 被邀请者用户编号;
            public String conUserName;    // 被邀请者姓名
            public String conTime;        // 会诊时间
            public String conUserIm;      // 被邀请者IM

            public String appHospitalLid; // 申请医院编号
            public String appHospitalName;// 申请医院名称
            public String appDeptLid;     // 申请科属编号
            public String appDeptName;    // 申请科属名称
            public String appUserLid;     // 申请者编号
            public String appUserName;    // 申请者姓名
            public String appTime;        // 申请时间
            public String appLid;         // 申请编号
            public String appStatus;      // 申请状态（0:提交申请，1：正常接收，2：拒绝接收，3：呼叫中,4:会诊中,5:会后评价，6结束）
            /**
             * Kept beside appLid so the application and its group can be matched;
             * HZSubmitResultBean returns the same pair of fields when an application is created.
             */
            public String groupId;
            public String conHospitalLid; // 被邀请医院编号
            public String conHospitalName;// 被邀请医院名称
            public String consultationOpinions; // 会诊意见
            public String consultationRemarks;// 会诊备注
            /**
             * Either list may be absent from a reply. Both use AttachmentsBean, so the same code
             * can render either one.
             */
            public List<AttachmentsBean> attachments;
            public List<AttachmentsBean> reportAttachments;// 会诊意见附件

            /**
             * Metadata of one uploaded file. attachmentSize and uploadDate stay strings, exactly
             * as the server formats them.
             */
            public static class AttachmentsBean implements Serializable {
                /**
                 * attachmentLid : e4584dc9-bc92-4d1d-9cc6-95586c1faace
                 * uploadDate : 2022-05-10 18:16:15
                 * attachmentSize : 128069
                 * attachmentType : jpg
                 * attachmentName : head.jpg
                 */

                public String attachmentLid;
                public String attachmentName;
                public String attachmentSize;
                public String attachmentType;
                public String uploadDate;
            }
        }
    }
}
