/*
 * Custom chat message payload that starts a consultation, with a business ID, title, description
 * and version, all blank or zero by default.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

public class CustomConsultStartMessage {
    public static final int CUSTOM_CONSULT_ACTION_ID = 4;
    public String businessID = "";
    public String title = "";
    public String description = "";
    public int version = 0;
}
