/*
 * Generic response envelope whose data is carried as a raw string.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class ResponseData implements Serializable{

    public Integer code;
    public String msg;
    public String data;
}
