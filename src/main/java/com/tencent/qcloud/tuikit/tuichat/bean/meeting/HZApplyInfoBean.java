/*
 * Holds a consultation application form to send: patient identity and contact details, the case
 * summary and purpose, urgency, a temporary file reference, and the invited hospital, department
 * and user, all as strings.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

public class HZApplyInfoBean implements Serializable {
    public String appLid;
    public String operate;
    public String patientId;            // 患者编号
    public String patientName;          // 患者姓名
    public String patientLid;
    /**
     * Stored as the code string, so a male patient is "1", not the integer 1.
     */
    public String patientSex;           // 性别（0：不明，1：男，2：女，9：未说明）
    public String patientAge;           // 年龄
    public String patientMobileTel;     // 手机号码
    public String patientAddress;       // 居住地址
    public String emergencyLevel;       // 紧急程度，默认普通(0:一般,1:紧急)
    public String fileTempUid;          // 文件临时编号
    public String medicalInfoContent;   // 病情简介
    public String consultationPurpose;  // 会诊目的
    public String idCardNo;

    public String conDeptLid;     // 被邀请者科室编号;
    public String conUserLid;     // 被邀请者用户编号;
    public String conHospitalLid; // 被邀请者所属医院编号
}
