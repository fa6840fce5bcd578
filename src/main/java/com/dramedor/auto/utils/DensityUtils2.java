package com.dramedor.auto.utils;

import android.content.Context;

/**
 * dp to pixels, rounded to the nearest pixel.
 */
public class DensityUtils2 {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
