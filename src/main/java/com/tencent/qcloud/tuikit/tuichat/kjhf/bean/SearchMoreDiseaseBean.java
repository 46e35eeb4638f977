/*
 * Holds a plain list of name strings in data.result, with a separate data.total count; the sample
 * lists four names with total 4.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.bean;

import java.io.Serializable;
import java.util.List;

public class SearchMoreDiseaseBean implements Serializable {

    /**
     * code : 200
     * data : {"result":["呼吸内科","普通呼吸内科","内科","心血管内科"],"total":4}
     * msg : success
     */

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {
        /**
         * result : ["呼吸内科","普通呼吸内科","内科","心血管内科"]
         * total : 4
         */

        public Integer total;
        public List<String> result;
    }
}
