/*
 * Holds a second shape of paged conversation-list response: code, msg and data with total and
 * result entries. Each entry carries patient age, sex and name, order time, conversation number,
 * business type, content and status. Unlike ConversationMessageServerInfo, entries have no
 * last-message object.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import java.io.Serializable;
import java.util.List;

public class ConversationMessageServerInfoNew implements Serializable {

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            public Integer patient_age;
            public Integer patient_sex;
            public String order_time;
            public String conversation_no;
            public String patient_name;
            public String business_type;
            public String content;
            public String status;
            public Boolean isGroup;
            public Object draftText;
        }
    }
}
