/*
 * Converts between millisecond values and formatted date text, and builds date strings relative to
 * the current day using Calendar. Each method stands alone with no shared state and creates its
 * own SimpleDateFormat, which uses the device's default time zone.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Module:   TimeUtils
 * <p>
 * Function: 时间工具类
 */

public class TimeUtils {

    /**
     * 毫秒转换为几天几时几分几秒
     * 1天=86400000毫秒
     * 1时=3600000毫秒
     * 1分=60000毫秒
     * 1秒=1000毫秒
     */
    public static String formatDateTime(long mss) {
        // Each unit takes the remainder left by the next larger one, so 90061000 ms gives
        // 1天1小时1分1秒; milliseconds under one second are dropped.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
    }

    /**
     * 根据日期获取时间戳
     */
    public static String getTimeStamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String stringRes = null;
        try {
            Date date = sdf.parse(time);
            stringRes = String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null is returned when the text does not match the pattern.
        return stringRes;
    }

    /**
     * 判断时间戳是否晚于当前时间
     */
    public static boolean isTimeEnable(String timeStamp) {
        boolean flag = false;
        long startTime = Long.parseLong(timeStamp);
        long nowTime = System.currentTimeMillis();
        // Only a strictly later time counts: a timestamp equal to now returns false.
        if ((startTime - nowTime) > 0) {
            flag = true;
        }
        long time = (nowTime - startTime) / (1000 * 60 * 60 * 24);
        return flag;
    }


    /**
     * 获取当前天的半年前时间
     */
    public static String getBeforeSixMonth() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Calendar c = Calendar.getInstance();//获得一个日历的实例
        // Calendar clamps the day to the length of the target month, so the 31st can land on that
        // month's last day.
        c.add(Calendar.MONTH, -6);
        String date = df.format(c.getTime());
        return date;
    }


    // 设置m7DaysLater当前时间的后七天
    public static String getNext7Day() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date m7DaysLater = null;
        // Seven single-day steps equal adding 7 days; only the last value is kept, and it is
        // always set because the loop runs seven times.
        for (int i = 0; i < 7; i++) {
            calendar.add(Calendar.DATE, 1);
            m7DaysLater = calendar.getTime();
        }
        String oneWeekLate = new SimpleDateFormat("yyyy-MM-dd").format(m7DaysLater);
        return oneWeekLate;
    }

    public static String getNext7Day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date m7DaysLater = null;
        for (int i = 0; i < 7; i++) {
            calendar.add(Calendar.DATE, 1);
            m7DaysLater = calendar.getTime();
        }
        String oneWeekLate = new SimpleDateFormat("yyyy-MM-dd").format(m7DaysLater);
        return oneWeekLate;
    }
}
