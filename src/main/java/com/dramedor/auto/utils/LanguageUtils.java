package com.dramedor.auto.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The phone's language as language-COUNTRY, e.g. "zh-CN" or "en-US".
 */
public class LanguageUtils {

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
