/*
 * Tints the icon by linear interpolation between two colour resources. setIconAlpha clamps the
 * fraction, stores it and applies the blended colour as a colour filter. GradientTextView reuses
 * blend for its label.
 */
package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dramedor.auto.R;

/**
 * Tab icon of the main screen. Its tint goes from the normal to the selected colour as the icon
 * alpha goes from 0 to 1.
 */
public class GradientIconView extends ImageView {

    private float iconAlpha;

    public GradientIconView(Context context) {
        this(context, null);
    }

    public GradientIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconAlpha(0f);
    }

    public void setIconAlpha(float alpha) {
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0, which keeps each blended channel
        // between its two end values.
        iconAlpha = Math.max(0f, Math.min(1f, alpha));
        setColorFilter(blend(getResources().getColor(R.color.start_tab_normal),
                getResources().getColor(R.color.start_tab_selected), iconAlpha));
    }

    public float getIconAlpha() {
        return iconAlpha;
    }

    static int blend(int from, int to, float fraction) {
        // Each channel moves the given fraction of the way and is truncated. At 0.25, a channel
        // going from 0 to 200 gives (int)(0 + 200 * 0.25) = 50.
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
