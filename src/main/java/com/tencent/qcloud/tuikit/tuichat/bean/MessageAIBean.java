/*
 * Data model for an AI custom message: the business ID and name, a finished flag, the chosen value
 * and a content object that may offer selectable choices.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义消息AI数据项
 */
public class MessageAIBean implements Serializable {
    public String business_name;
    public String businessID;
    public Boolean is_ai_finished;
    public String choice_value;
    public ContentBean obj_content; // 对象类型

    /**
     * The content type, raw content data and any list of choices the user can pick from.
     */
    public static class ContentBean implements Serializable {
        public String content_type;
        public String content_data;
        public List<ChoiceDataBean> choice_data;

        /**
         * One selectable option: its slot value, display text and a compatibility flag.
         */
        public static class ChoiceDataBean implements Serializable {
            public Integer slot_value;
            public String choice;
            public Boolean compatible;
        }
    }
}
