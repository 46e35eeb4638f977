/*
 * Holds three public static final String constants named for an app id, a secret id and a secret
 * key.
 */
package com.tencent.qcloud.tuikit.tuichat.ui;

public class DemoConfig {
    public static final String apppId = /*SDKAPPID*/"YOUR_SDKAPPID";
    public static final String secretId = /*SECRETID*/"YOUR_SECRET_ID";
    public static final String secretKey = /*SECRETKEY*/"YOUR_SECRET_KEY";
}
