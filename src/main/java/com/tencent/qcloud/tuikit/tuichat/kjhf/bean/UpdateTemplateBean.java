/*
 * Holds the reply to a template update: code and msg, with data typed as a plain String rather
 * than a nested object.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;

public class UpdateTemplateBean implements Serializable {

    /**
     * code : 200
     * data :
     * msg : 更新成功
     */

    public Integer code;
    public String data;
    public String msg;
}
