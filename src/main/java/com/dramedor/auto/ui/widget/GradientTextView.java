package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dramedor.auto.R;

/**
 * Tab label of the main screen. Its colour goes from the normal to the selected colour as the
 * text alpha goes from 0 to 1.
 */
public class GradientTextView extends TextView {

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextViewAlpha(0f);
    }

    public void setTextViewAlpha(float alpha) {
        float textViewAlpha = Math.max(0f, Math.min(1f, alpha));
        setTextColor(GradientIconView.blend(getResources().getColor(R.color.start_tab_normal),
                getResources().getColor(R.color.start_tab_selected), textViewAlpha));
    }

}
