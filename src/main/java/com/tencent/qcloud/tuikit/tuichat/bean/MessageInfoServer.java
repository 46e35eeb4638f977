/*
 * Models a paged message-history response as Gson-style beans: a code/msg envelope whose data
 * holds a total and a list of ResultBean records. Each record carries sender and status fields
 * plus one slot per element kind (text, custom, voice, image list). Deserialization fills the
 * public fields directly and no setter or check runs, so any field may be null when its key is
 * absent. The custom element's DataBean is the only part with behaviour: a constructor that seeds
 * defaults, and a toString that flattens the payload and uses businessID and business_name to
 * choose which nested sections to expand.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.Serializable;
import java.util.List;

public class MessageInfoServer implements Serializable {
    /**
     * Element-type tags kept beside ResultBean.msgType; this class never compares against them
     * itself.
     */
    public static final String MSG_TYPE_TEXT = "TIMTextElem";
    public static final String MSG_TYPE_CUSTOM = "TIMCustomElem";
    public static final String MSG_TYPE_IMAGE = "TIMImageElem";
    public static final String MSG_TYPE_VOICE = "TIMSoundElem";

    /**
     * Envelope fields are boxed, so a missing code or msg stays null rather than reading as 0 or
     * "".
     */
    public Integer code;
    public String msg;
    public DataBeanX data;

    public static class DataBeanX implements Serializable {

        /**
         * Nothing here ties total to result.size(); the two are read from separate keys.
         */
        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            public String id;
            public String fromUser;
            public Boolean self;
            /**
             * msgTime is an Integer, so a number outside the 32-bit range in the JSON fails to
             * parse instead of being truncated.
             */
            public Integer msgTime;
            public String msgType;
            public Integer status;
            public Boolean group;
            public String groupId;
            /**
             * There is one field per element kind; any whose key is absent stays null after
             * deserialization, so readers check for null before use.
             */
            public TextElemBean textElem;
            public CustomElemBean customElem;
            public VoiceElemBean voiceElem;
            public List<ImagelistBean> image_list;
            public Integer downloadStatus;
            public String dataPath;
            public String default_avatar;
            public String faceUrl;
            public String nickName;

            public static class TextElemBean implements Serializable {

                public String Text;
            }

            public static class VoiceElemBean implements Serializable {
                public Integer dataSize;
                public Integer duration;
                public String uuid;
                public String senderlocalpath;
            }

            public static class ImagelistBean implements Serializable {

                public Integer imageType;
                public Integer imageHeight;
                public Integer imageWidth;
                public Integer imageSize;
                /**
                 * Maps the JSON key "UUID" onto the lower-case uuid field; without it Gson would
                 * look for a key named uuid.
                 */
                @SerializedName("UUID")
                public String uuid;
                public String imageUrl;

            }
            public static class CustomElemBean implements Serializable {

                public DataBean data;
                public String extension;
                public String description;

                public static class DataBean implements Serializable {

                    /**
                     * Seeds most String fields with "" and the Integer fields version, sex and age
                     * with 0, so an instance built here and left unfilled prints those values from
                     * toString instead of null. Gson uses an accessible no-argument constructor
                     * when one exists, so keys absent from the JSON also keep these defaults.
                     * Fields not listed, such as operation_time or diagnosis_list, still start as
                     * null. insure_type_code starts as the string "0", not a number.
                     */
                    public DataBean() {
                        businessID = "";version = 0;data = "";link = "";text = "";content_patient = "";content_doctor = "";inviter = "";actionType= 0;
                        patient_name = "";pid = "";
                        sex = 0;
                        age = 0;
                        insure_type_code = "0";
                        business_type = "";
                        business_name = "";
                        content = "";
                        opUser = "";
                        description = "";
                        title = "";
                    }

                    public static class ImageListBean  implements Serializable {
                        public List<String> imagelist;
                        @Override
                        public String toString() {
                            String data = "";
                            if(imagelist != null && imagelist.size() > 0) {
                                for (int i = 0; i < imagelist.size(); i++) {
                                    data = data + (i == 0 ? "" : ",") + "\"" + imagelist.get(i).toString() + "\"";
                                }
                                data = "[" + data + "]";
                            }else{
                                data = "[]";
                            }
                            return data;
                        }
                    }

                    /**
                     * Declared without static, so it is an inner class: building one directly in
                     * Java needs an enclosing DataBean instance. The same holds for ChoiceDataBean
                     * inside it and for DiagnosisListBean below.
                     */
                    public class ObjectContentBean  implements Serializable {

                        public String content_type;
                        public String content_data;
                        /**
                         * toString reads choice_data only when content_type equals
                         * CUSTOM_TYPE_AI_SINGLE_CHOICE or CUSTOM_TYPE_AI_MULTI_CHOICE.
                         */
                        public List<ChoiceDataBean> choice_data;

                        public class ChoiceDataBean  implements Serializable {

                            public Integer slot_value;
                            public String choice;
                            public Boolean compatible;
                        }
                    }

                    public class DiagnosisListBean  implements Serializable {

                        public String diagnosis_code;
                        public String diagnosis_id;
                        public String diagnosis_name;
                        public String diagnosis_type;
                    }
                    public String apply_time;
                    public String choice_value;
                    /**
                     * Primitive boolean, so it reads false when absent, and toString prints it in
                     * quotes as 'false'.
                     */
                    public boolean is_ai_finished;
                    public ObjectContentBean obj_content;
                    public Integer  version;
                    public String  data;
                    public String  link;
                    public String  text;
                    public String  content_patient;
                    public String  content_doctor;
                    public Integer  sex;
                    public String  patient_name;
                    public String  pid;
                    public String  business_type;
                    public List<DiagnosisListBean> diagnosis_list;
                    public List<String> imagelist;
                    public String insure_type_code;
                    public String doctor_code;
                    public String business_name;
                    public String visit_date;
                    public String content;
                    public String operation_time;
                    public String refund_time;
                    public String remarks;
                    public String opUser;
                    public String dept_name;
                    public String dept_code;
                    public String description;
                    public String title;
                    public Integer age;
                    public String consultation_id;
                    public String inviter;
                    public String prescription_code;
                    /**
                     * actionType is a primitive int, unlike the boxed Integer fields, so it is
                     * never null and reads 0 when absent.
                     */
                    public int  actionType;
                    public String id;
                    public String businessID;

                    @Override
                    public String toString() {
                        String imagelistStr = "";
                        // Each image is appended with a leading comma, so ["a","b"] gives ",a,b",
                        // and a null or empty list gives "".
                        if(imagelist != null && imagelist.size() > 0) {
                            for (int i = 0; i < imagelist.size(); i++) {
                                imagelistStr = imagelistStr + "," + imagelist.get(i);
                            }
                        }
                        // Stays "{}" unless businessID equals CUSTOM_TYPE_PRESCRIBE or
                        // CUSTOM_TYPE_CASE_HISTORY. The constant is the receiver of equals, so a
                        // null businessID simply falls through.
                        String diagnosisListStr = "{}";
                        if(TUIChatService.CUSTOM_TYPE_PRESCRIBE.equals(businessID) || TUIChatService.CUSTOM_TYPE_CASE_HISTORY.equals(businessID)) {
                            if(diagnosis_list != null){
                                String diagnosisData = "";
                                for (int i = 0; i < diagnosis_list.size(); i++) {
                                    String chiceSingle = "{diagnosis_code='"+ diagnosis_list.get(i).diagnosis_code +"', diagnosis_id='" + diagnosis_list.get(i).diagnosis_id + "', diagnosis_name='" +diagnosis_list.get(i).diagnosis_name + "', diagnosis_type='"+diagnosis_list.get(i).diagnosis_type+"'}";
                                    // The first entry is taken as is and later ones get a comma
                                    // before them; this works because every entry contains braces
                                    // and is never empty. Two diagnoses give "[{...},{...}]",
                                    // while a non-null empty list gives "[]", like a null one.
                                    if(TextUtils.isEmpty(diagnosisData))
                                        diagnosisData = chiceSingle;
                                    else
                                        diagnosisData = diagnosisData + "," + chiceSingle;
                                }
                                diagnosisListStr = "[" +diagnosisData + "]";
                            }else{
                                diagnosisListStr = "[]";
                            }
                        }
                        String objectContentStr = "{}";
                        // Expanded only when business_name equals the literal shown and
                        // obj_content is set. The literal is the receiver, so a null business_name
                        // is tolerated. For other content types choice_data is reported as "[]"
                        // without being read.
                        if("ai预问诊".equals(business_name) && obj_content != null) {
                            String objectChoiceData = "[]";
                            if (TUIChatService.CUSTOM_TYPE_AI_SINGLE_CHOICE.equals(obj_content.content_type) || TUIChatService.CUSTOM_TYPE_AI_MULTI_CHOICE.equals(obj_content.content_type)) {
                                String objectChoiceItems = "";
                                for (int i = 0; obj_content.choice_data != null && i < obj_content.choice_data.size(); i++) {
                                    String chiceSingle = "{ slot_value=" + obj_content.choice_data.get(i).slot_value + ", choice='" + obj_content.choice_data.get(i).choice + "', compatible=" + obj_content.choice_data.get(i).compatible + "}";
                                    if (TextUtils.isEmpty(objectChoiceItems))
                                        objectChoiceItems = chiceSingle;
                                    else
                                        objectChoiceItems = objectChoiceItems + "," + chiceSingle;
                                }
                                objectChoiceData = "[" + objectChoiceItems + "]";
                            }
                            objectContentStr = "{content_type='" + obj_content.content_type + "', content_data='" + obj_content.content_data + "', choice_data=" + objectChoiceData + "}";
                        }

                        // this.data names the field: inside its own declaration the local data
                        // already shadows it, so a bare data would refer to the unassigned local.
                        String data = "{" +
                                "businessID='" + businessID + '\'' +
                                ",business_name='" + business_name + '\'' +
                                ",operation_time='" + operation_time + '\'' +
                                ",refund_time='" + refund_time + '\'' +
                                ",remarks='" + remarks + '\'' +
                                ", content='" + content + '\'' +
                                ", choice_value='" + choice_value + '\'' +
                                ", is_ai_finished='" + is_ai_finished + '\'' +
                                ", obj_content=" + objectContentStr +
                                ", diagnosis_list=" + diagnosisListStr +

                                ", opUser='" + opUser + '\'' +
                                ", description='" + description + '\'' +
                                ", title='" + title + '\'' +

                                ", version=" + version +
                                ", data='" + this.data + '\'' +
                                ", link='" + link + '\'' +
                                ", text='" + text + '\'' +
                                ", content_patient='" + content_patient + '\'' +
                                ", content_doctor='" + content_doctor + '\'' +

                                ", patient_name='" + patient_name + '\'' +
                                ", dept_name='" + dept_name + '\'' +
                                ", dept_code='" + dept_code + '\'' +
                                ", visit_date='" + visit_date + '\'' +
                                ", apply_time='" + apply_time + '\'' +
                                ", doctor_code='" + doctor_code + '\'' +

                                ", pid='" + pid + '\'' +
                                ", sex=" + sex +
                                ", age=" + age +
                                ", insure_type_code=" + insure_type_code +
                                ", business_type='" + business_type + '\'' +
                                ", imagelist='" + imagelistStr + '\'' +
                                ", inviter='" + inviter + '\'' +
                                ", actionType=" + actionType +
                            '}';
                        return data;
                    }
                }
            }
        }
    }
}
