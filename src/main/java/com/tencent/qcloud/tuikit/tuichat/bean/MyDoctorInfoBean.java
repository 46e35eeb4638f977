/*
 * Models a response envelope carrying one doctor record that mixes schedule counts, rating
 * figures, status flags and profile text. Most numeric and flag fields are primitives, so a
 * missing key leaves 0, 0.0 or false instead of null, and absence cannot be told apart from a real
 * zero. A few fields are typed Object, which lets the JSON hold any shape there. toString flattens
 * every field, in declaration order, into one DataBean{...} line.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class MyDoctorInfoBean implements Serializable {

    /**
     * The envelope code is a primitive int here, unlike the Integer code in sibling beans, so a
     * missing code reads as 0.
     */
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public int am;
        public int pm;
        public int other;
        public String _id;
        public String doctor_id;
        public String schedule_org_code;
        public int schedule_type;
        public String date;
        public String createdAt;
        public String updatedAt;
        public int __v;
        /**
         * Typed Object, so Gson builds whatever the JSON holds: a map for an object, a list for an
         * array, a Double for any number under the default number policy, or a String or Boolean.
         * Callers must inspect or cast before use.
         */
        public Object treatCodeList;
        public Object business_types;
        public Object rec_subs;
        public int service_total;
        /**
         * evaluate is a float, so a value such as 4.85 is stored as the nearest single-precision
         * number and printed by toString in float form.
         */
        public float evaluate;
        public int service_num;
        public int grade;
        public int weight;
        /**
         * is_online, is_stop and is_verify are primitive booleans that read false when absent;
         * verify_state is a separate int.
         */
        public boolean is_online;
        public boolean is_stop;
        public Object treat_tags;
        public boolean is_verify;
        public int verify_state;
        public String token;
        public String device_no;
        public String birthday;
        public String certificode;
        public String certifidate;
        public String clinic_code;
        public String clinic_name;
        /**
         * This code is a String inside the record and is separate from the envelope's int code.
         */
        public String code;
        public String country;
        public String gender;
        public String gender_name;
        public String idCard;
        public String introduce;
        /**
         * is_delete is an int here, not a boolean, so its states arrive as numbers.
         */
        public int is_delete;
        public String major_code;
        public String major_name;
        public String name;
        public String name_acronym;
        public String org_code;
        public String org_name;
        public String parcertificode;
        public String picture;
        public String practicecatogary;
        public String practicecatogary_name;
        public String registrationdate;
        public String service_name;
        public String service_state;
        public String socialService;
        public String specialty;
        public String submajor_code;
        public String submajor_name;
        public String title;
        public String titleCode;
        public String webFlag;
        public String password;


        @Override
        public String toString() {
            // String fields are wrapped in single quotes and print null when unset. Primitives and
            // the Object fields are printed bare, the latter through their own toString, so a map
            // prints in its {key=value} form. A field added to DataBean appears in the output only
            // if a matching entry is added here.
            return "DataBean{" +
                    "am=" + am +
                    ", pm=" + pm +
                    ", other=" + other +
                    ", _id='" + _id + '\'' +
                    ", doctor_id='" + doctor_id + '\'' +
                    ", schedule_org_code='" + schedule_org_code + '\'' +
                    ", schedule_type=" + schedule_type +
                    ", date='" + date + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", updatedAt='" + updatedAt + '\'' +
                    ", __v=" + __v +
                    ", treatCodeList=" + treatCodeList +
                    ", business_types=" + business_types +
                    ", rec_subs=" + rec_subs +
                    ", service_total=" + service_total +
                    ", evaluate=" + evaluate +
                    ", service_num=" + service_num +
                    ", grade=" + grade +
                    ", weight=" + weight +
                    ", is_online=" + is_online +
                    ", is_stop=" + is_stop +
                    ", treat_tags=" + treat_tags +
                    ", is_verify=" + is_verify +
                    ", verify_state=" + verify_state +
                    ", token='" + token + '\'' +
                    ", device_no='" + device_no + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", certificode='" + certificode + '\'' +
                    ", certifidate='" + certifidate + '\'' +
                    ", clinic_code='" + clinic_code + '\'' +
                    ", clinic_name='" + clinic_name + '\'' +
                    ", code='" + code + '\'' +
                    ", country='" + country + '\'' +
                    ", gender='" + gender + '\'' +
                    ", gender_name='" + gender_name + '\'' +
                    ", idCard='" + idCard + '\'' +
                    ", introduce='" + introduce + '\'' +
                    ", is_delete=" + is_delete +
                    ", major_code='" + major_code + '\'' +
                    ", major_name='" + major_name + '\'' +
                    ", name='" + name + '\'' +
                    ", name_acronym='" + name_acronym + '\'' +
                    ", org_code='" + org_code + '\'' +
                    ", org_name='" + org_name + '\'' +
                    ", parcertificode='" + parcertificode + '\'' +
                    ", picture='" + picture + '\'' +
                    ", practicecatogary='" + practicecatogary + '\'' +
                    ", practicecatogary_name='" + practicecatogary_name + '\'' +
                    ", registrationdate='" + registrationdate + '\'' +
                    ", service_name='" + service_name + '\'' +
                    ", service_state='" + service_state + '\'' +
                    ", socialService='" + socialService + '\'' +
                    ", specialty='" + specialty + '\'' +
                    ", submajor_code='" + submajor_code + '\'' +
                    ", submajor_name='" + submajor_name + '\'' +
                    ", title='" + title + '\'' +
                    ", titleCode='" + titleCode + '\'' +
                    ", webFlag='" + webFlag + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }
}
