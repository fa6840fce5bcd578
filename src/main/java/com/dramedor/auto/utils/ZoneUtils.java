package com.dramedor.auto.utils;

import android.content.Context;

import com.dramedor.auto.R;

/**
 * Name and icon of a zodiac sign by its number "1" (Aries) to "12" (Pisces), the numbers
 * EditBirthdayActivity stores as zodiacNo.
 */
public class ZoneUtils {

    private static final int[] NAMES = {R.string.zoNo1, R.string.zoNo2, R.string.zoNo3, R.string.zoNo4,
            R.string.zoNo5, R.string.zoNo6, R.string.zoNo7, R.string.zoNo8, R.string.zoNo9, R.string.zoNo10,
            R.string.zoNo11, R.string.zoNo12};

    private static final int[] ICONS = {R.drawable.ic_zodiac_1, R.drawable.ic_zodiac_2, R.drawable.ic_zodiac_3,
            R.drawable.ic_zodiac_4, R.drawable.ic_zodiac_5, R.drawable.ic_zodiac_6, R.drawable.ic_zodiac_7,
            R.drawable.ic_zodiac_8, R.drawable.ic_zodiac_9, R.drawable.ic_zodiac_10, R.drawable.ic_zodiac_11,
            R.drawable.ic_zodiac_12};

    /**
     * 0-based index of the sign, -1 for anything that is not 1 to 12.
     */
    private static int index(String zodiacNo) {
        try {
            int no = Integer.parseInt(zodiacNo.trim());
            return no >= 1 && no <= 12 ? no - 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The sign's icon; 0 (no image) for an unknown number.
     */
    public static int getZoneIconRes(Context context, String zodiacNo) {
        int i = index(zodiacNo);
        return i < 0 ? 0 : ICONS[i];
    }

    /**
     * The sign's name; "" for an unknown number.
     */
    public static String getZoneName(Context context, String zodiacNo) {
        int i = index(zodiacNo);
        return i < 0 ? "" : context.getString(NAMES[i]);
    }
}
