package com.tencent.qcloud.tuicore;

import java.io.Serializable;
import java.util.List;

/** Reply of the medicine frequency list (APPConst.URL_GET_FREQUENCY_LIST). */
public class FrequencyBean implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            public String code;
            public String name;
            /** Days and times per day of one frequency, e.g. "1" and "3" for three times a day. */
            public String frequency_days;
            public String frequency_times;
        }
    }
}
