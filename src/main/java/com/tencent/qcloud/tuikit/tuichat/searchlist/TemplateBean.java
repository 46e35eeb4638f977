/*
 * Serializable pair of public String fields for a template name and time, both null until set.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;

public class TemplateBean implements Serializable {
    public String mTemplateName;
    public String mTemplateTime;
}
