/*
 * Wraps one Base64-encoded picture string in a Serializable holder.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;

public class HZBase64PicBean implements Serializable {
    public String mPicBase64;
}
