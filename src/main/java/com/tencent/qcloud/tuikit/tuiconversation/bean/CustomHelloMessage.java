/*
 * Carries a custom message's business ID, text, link and version; toString prints all four,
 * quoting the strings and showing null fields as "null".
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class CustomHelloMessage {

    public static final int CUSTOM_HELLO_ACTION_ID = 3;
    public String businessID;
    public String text;
    public String link; // 跳转链接
    public int version;

    @Override
    public String toString() {
        return "CustomHelloMessage{" + "businessID='" + businessID + '\'' + ", text='" + text + '\'' + ", link='" + link + '\'' + ", version=" + version
            + '}';
    }
}
