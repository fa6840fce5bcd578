package com.common.lib.core.util;

/**
 * Stand-in for the common-lib StringUtils helper: the text test the code calls.
 */
public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
