package com.galvovex.doctor.utils;

/** Date helpers. */
public class DateTimeUtil {

    /**
     * Birth date "yyyy-MM-dd" read from a resident ID number (18 digits, or the old 15-digit form
     * with a two-digit year of the 1900s); "" when the number has neither length.
     */
    public static String getBirthdayFromIdCard(String idCard) {
        if (idCard == null) {
            return "";
        }
        String date;
        if (idCard.length() == 18) {
            date = idCard.substring(6, 14);
        } else if (idCard.length() == 15) {
            date = "19" + idCard.substring(6, 12);
        } else {
            return "";
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }
}
