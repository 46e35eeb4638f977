package com.galvovex.doctor.bean;

/**
 * One day of the date strip: "yyyy-MM-dd", its weekday text and a free-numbers hint.
 */
public class ZZScheduleDateBean {

    public String mDay;
    public String mWeek;
    public String isHasNumber;
}
