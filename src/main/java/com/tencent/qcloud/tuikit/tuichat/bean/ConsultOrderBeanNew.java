/*
 * Consultation order payload with an id, patient fields, insurance type code, business type,
 * content and image list, plus a compact string form.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class ConsultOrderBeanNew implements Serializable {

    public String id;
    public String businessID;
    public String patient_name;
    public Integer sex;
    public Integer age;
    public String insure_type_code;
    public String business_type;
    public String content;
    public List<String> image_list;

    @Override
    public String toString() {
        // The image list is not printed as a list: each entry is appended after a comma, so
        // ["a","b"] becomes ",a,b". A null or empty list leaves this empty, so the result ends in
        // "image_list=}".
        String images = "";

        if (image_list != null && image_list.size() > 0) {
            for (int i = 0; i < image_list.size(); i++) {
                images += "," + image_list.get(i);
            }
        }

        return "{" +
                "id='" + id + '\'' +
                ", businessID='" + businessID + '\'' +
                ", patient_name='" + patient_name + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", insure_type_code='" + insure_type_code + '\'' +
                ", business_type='" + business_type + '\'' +
                ", content='" + content + '\'' +
                ", image_list=" + images +
                '}';
    }
}
