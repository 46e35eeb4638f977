/*
 * Response holder where data is a plain list of code and name pairs, with no total or result
 * wrapper as in InpatientWardBean.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;
import java.util.List;

public class InpatientWardBeanNew implements Serializable {

    public Integer code;
    public String msg;
    public List<DataBean> data;


    public static class DataBean implements Serializable {

        public String code;
        public String name;
    }
}
