package com.galvovex.doctor.utils;

import java.util.regex.Pattern;

/** Checks mainland China mobile numbers. */
public class PhoneFormatCheckUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** true for an 11-digit number starting with 13..19. */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
