package com.vendor.core.util.text;

/**
 * Stand-in for the vendor-core TextChecks helper: the text test the code calls.
 */
public class TextChecks {
    /** False for null or "". */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
