/*
 * Flat serializable set of medicine id, dose unit, dosing amount, frequency, duration and
 * packaging fields; unit_amount is Double while both frequencies are String.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;

public class GetMedicineCountBean implements Serializable {

    public String medicine_id;
    public String dose_unit_code;
    public Double unit_amount;
    public String frequency_times;
    public String frequency_days;
    public Integer use_medicine_day;
    public String package_unit_code;
    public Integer package_amount;
}
