package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The app's standard video player view (feed cards, article detail, local clips): the library's
 * standard player with its thumbnail and title, under the app's widget package.
 */
public class JCVideoPlayerStandard_vallator extends JCVideoPlayerStandard {

    public JCVideoPlayerStandard_vallator(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard_vallator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
