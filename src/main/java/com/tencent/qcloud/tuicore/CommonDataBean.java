package com.tencent.qcloud.tuicore;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the common-config dictionary (APPConst.URL_GET_COMMON_CONFIG_DATA_CONST?code=..):
 * one group per dictionary code, each with its entries (code and display name).
 */
public class CommonDataBean implements Serializable {
    public List<DataBeanX> data;

    public static class DataBeanX implements Serializable {
        public String code;
        public String name;
        public List<DataBean> data;

        public static class DataBean implements Serializable {
            public String code;
            public String name;
        }
    }
}
