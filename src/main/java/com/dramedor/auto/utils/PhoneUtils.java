package com.dramedor.auto.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of mainland mobile numbers: 11 digits starting with 1 and a network digit 3-9.
 */
public class PhoneUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }
}
