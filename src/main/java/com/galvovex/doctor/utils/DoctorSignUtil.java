package com.galvovex.doctor.utils;

import com.tencent.qcloud.tuicore.util.SignUtil;

/** The app's name for the request signing of {@link SignUtil}. */
public class DoctorSignUtil {

    public static String signHeader(String url, String method) {
        return SignUtil.signHeader(url, method);
    }
}
