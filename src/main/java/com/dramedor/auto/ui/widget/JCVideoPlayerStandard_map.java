package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The app's video player for clips with a GPS track: the standard player that also tells a
 * listener about playback progress, start, stop and the end of the clip.
 */
public class JCVideoPlayerStandard_map extends JCVideoPlayerStandard {

    /**
     * Playback events. The map screens were written against different names for the same event;
     * each name is called, and a screen overrides the ones it uses.
     */
    public interface PlayerListener {
        /** Progress in percent, buffered percent, position and duration in ms. */
        default void onVideoProgress(int progress, int secondaryProgress, int position, int duration) {}

        default void onSeekProgress(int progress, int secondaryProgress, int position, int duration) {}

        default void onProgressChanged(int progress, int secondaryProgress, int position, int duration) {}

        default void onStartVideo() {}

        default void onVideoStart() {}

        default void onStopVideo() {}

        default void onVideoStop() {}

        default void onVideoCompleted() {}

        /** Same as onVideoStop (the map screens redraw the track then). */
        default void onMapShow() {}

        /** Same as onVideoStart (the map screens load the clip's track then). */
        default void onMapHide() {}
    }

    private PlayerListener listener;

    public JCVideoPlayerStandard_map(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard_map(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        int previous = currentState;
        super.setUiWitStateAndScreen(state);
        if (listener == null || state == previous) {
            return;
        }
        if (state == CURRENT_STATE_PLAYING) {
            listener.onStartVideo();
            listener.onVideoStart();
            listener.onMapHide();
        } else if (previous == CURRENT_STATE_PLAYING) {
            listener.onStopVideo();
            listener.onVideoStop();
            listener.onMapShow();
        }
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        if (listener != null) {
            listener.onVideoProgress(progress, secProgress, currentTime, totalTime);
            listener.onSeekProgress(progress, secProgress, currentTime, totalTime);
            listener.onProgressChanged(progress, secProgress, currentTime, totalTime);
        }
    }

    @Override
    protected void onAutoCompletion() {
        super.onAutoCompletion();
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }
}
