package com.shared.base.text.util;

/**
 * Stand-in for the shared-base StringUtils helper: the text test the code calls.
 */
public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
