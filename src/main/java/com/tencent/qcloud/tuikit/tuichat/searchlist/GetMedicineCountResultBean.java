/*
 * Response wrapper whose data holds every field of GetMedicineCountBean with the same names and
 * types, plus medicine_amount and dose_package_conversion_rate; code and msg sit beside data.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;

public class GetMedicineCountResultBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;


    public static class DataBean implements Serializable {

        public String medicine_id;
        public String dose_unit_code;
        public Double unit_amount;
        public String frequency_times;
        public String frequency_days;
        public Integer use_medicine_day;
        public Integer medicine_amount;
        public Double dose_package_conversion_rate;
        public String package_unit_code;
        public Integer package_amount;
    }
}
