package com.galvovex.doctor.bean;

import com.tencent.qcloud.tuikit.tuichat.bean.ResponseData;

/**
 * SMS code and password replies: code, msg and data (the SMS id) as a string, the shape of
 * ResponseData.
 */
public class VerifyCodeBean extends ResponseData {
}
