/*
 * Response envelope whose data is a bare string rather than an object.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class ModifyTemplateBean implements Serializable{

    public Integer code;
    public String msg;
    public String data;
}
