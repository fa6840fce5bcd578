package com.dramedor.auto.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Lets a popup item rise from the bottom of its container.
 */
public class SlideAnimations {

    private static final long DURATION = 400;

    public static void slideUp(View container, View item) {
        int distance = container.getHeight() > 0 ? container.getHeight()
                : container.getResources().getDisplayMetrics().heightPixels;
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, distance, Animation.ABSOLUTE, 0);
        animation.setDuration(DURATION);
        animation.setInterpolator(new OvershootInterpolator());
        item.startAnimation(animation);
    }
}
