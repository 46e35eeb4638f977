/*
 * Serializable response with two levels of code: the outer code and msg wrap DataBeanX, which has
 * its own code and a DataBean holding medicine code, status, quantity and price as Strings.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;

public class GetMedicineQuantity implements Serializable {

    public Integer code;
    public String msg;
    public DataBeanX data;


    public static class DataBeanX implements Serializable {

        public Integer code;
        public DataBean data;


        public static class DataBean implements Serializable {

            public String medicine_code;
            public String medicine_status;
            public String medicine_quantity;
            public String medicine_price;
        }
    }
}
