package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's video player view: the library player under the app's widget package, so the app's
 * screens reach the shared static controls (releaseAllVideos, backPress) through it.
 */
public class JCVideoPlayer extends fm.jiecao.jcvideoplayer_lib.JCVideoPlayer {

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
