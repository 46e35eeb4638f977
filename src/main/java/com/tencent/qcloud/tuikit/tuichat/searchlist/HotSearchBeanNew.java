/*
 * Serializable response holder whose data block has a total and a result list of entries, each
 * with a name, a count, a type and an is_update_date flag.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class HotSearchBeanNew implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public Integer total;
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {

            public String _id;
            public Boolean is_update_date;
            public Long createdAt;
            public Long updatedAt;
            public Integer __v;
            public String name;
            public Integer count;
            public String type;
        }
    }
}
