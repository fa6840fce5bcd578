/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour, padding each
 * field to at least two digits.
 */
package org.m4m.controls;

public class TimeFormatter {

    public static String formatDuration(long millisecond) {


        // For example, 3725000 ms is 3725 s, which splits into 1 h, 2 min and 5 s, giving
        // 01:02:05.
        long second = millisecond / 1000;
        long hour = second / 3600;
        long minute = (second - hour * 3600) / 60;
        second -= hour * 3600 + minute * 60;
        return hour != 0 ? padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second) : padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    public static String padTwoDigits(long number) {
        return (number < 10 ? "0" : "") + String.valueOf(number);
    }
}
