/*
 * Holds a paged conversation-list response as nested serializable field groups: code and msg
 * beside data, which has total and a list of results. Each result describes one conversation with
 * patient fields and a lastMessage that may carry text, custom, image-list or voice parts. Gson
 * binds fields to JSON keys by exact field name, so renaming any field changes which key it reads.
 * Boxed types leave absent keys null rather than zero.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConversationMessageServerInfo implements Serializable {

    public Integer code;
    public DataBeanX data;
    public String msg;

    public static class DataBeanX implements Serializable {
        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            public String conversationId;
            public Integer lastMessageTime;
            public Boolean isGroup;
            public LastMessageBean lastMessage;
            /**
             * Typed as Object, so Gson fills it with whatever JSON shape arrives, such as a
             * String, a Double or a map, and readers must check the runtime type before use.
             */
            public Object draftText;
            public String groupType;
            public String patient_birthday;
            public String patient_name;
            public Integer patient_sex;
            public String schedule_type;
            public String status;

            public static class LastMessageBean implements Serializable {
                public String id;
                public Integer msgTime;
                public String msgType;
                public Integer status;
                public TextElemBean textElem;
                public Boolean group;
                public Integer downloadStatus;
                public String groupId;
                public String fromUser;
                public CustomElemBean customElem;
                public List<imagelistBean> imagelist;
                public voiceElemBean voiceElem;

                public static class voiceElemBean implements Serializable{
                    public Integer dataSize;
                    public Integer duration;
                    public String senderlocalpath;
                    public String uuid;
                }

                public static class TextElemBean implements Serializable {
                    /**
                     * The capitalised name means the JSON key must be exactly "Text" for Gson to
                     * fill this field.
                     */
                    public String Text;
                }

                public static class CustomElemBean implements Serializable {
                    public DataBean data;
                    public String description;
                    public String extension;

                    public static class DataBean implements Serializable {
                        public String content_patient;
                        public String content_doctor;
                        public String business_name;
                        public String businessID;
                    }
                }

                public static class imagelistBean implements Serializable {
                    public Integer imageType;
                    public Integer imageWidth;
                    public Integer imageSize;
                    /**
                     * Maps the JSON key "UUID" onto this lowercase field; without the annotation
                     * Gson would look for "uuid" and leave the field null.
                     */
                    @SerializedName("UUID")
                    public String uuid;
                    public String imageUrl;
                }

            }
        }
    }
}
