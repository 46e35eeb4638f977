/*
 * Page of prescription templates (GET URL_PRSCRIPTION_TEMPLATE): total count and the rows of this
 * page.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class TemplateListBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String _id;
            public String template_name;
            /** ISO time text, for example 2024-05-01T08:00:00.000Z. */
            public String updatedAt;
        }
    }
}
