package com.tencent.qcloud.tuikit.tuichat.bean;

/**
 * Payload of a rapid (HZ) consultation card message, parsed by field name. Not the same as
 * tuiconversation.bean.CustomHelloMessage, which carries a text and a link.
 */
public class CustomHelloMessage {
    public String purpose;
    public String summary;
    public String patient_name;
    public String sex;
    public String age;
    public String appLid;
}
