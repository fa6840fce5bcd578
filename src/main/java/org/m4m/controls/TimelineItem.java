/*
 * Previews a media source in a VideoView and lets the user choose a segment of bounded length with
 * an embedded RangeSelector. setMediaFileNamehttp loads a source, reads its duration in
 * microseconds, sizes the selector window to at most maxSegmentSec seconds, and seeks to the
 * segment. Selector callbacks drive the rest: dragging mutes audio, reports segment bounds to a
 * SegmentListener and seeks the preview. Release restores the volume and starts playback, while
 * playbackTicker polls the player to move the play indicator and pause at the segment end. The
 * Handler from setmHandler must be set before touches or clicks arrive, because those paths post
 * to it.
 */
package org.m4m.controls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import org.m4m.android.R;
import org.m4m.android.a_2;
import org.m4m.j;
import org.m4m.l;

public class TimelineItem extends RelativeLayout implements RangeSelector.RangeListener {

    private final static String OUTPUT_TAG = "MediaForMobile_output";
    /**
     * Static, so it is shared by every instance; it caps the selectable window length in seconds.
     */
    public static int maxSegmentSec = 12;
    Handler handler;
    ProgressBar loadingBar;
    /**
     * Music-stream volume captured at init and on each touch down, then restored on touch up.
     */
    private int savedVolume;
    AudioManager audioManager;
    MediaPlayer mediaPlayer;
    private TextView fromTimeView;
    private TextView allTimeView;
    private TextView toTimeView;
    private VideoView videoView;
    private RangeSelector rangeSelector;
    private TextView endTimeView;
    private j source;
    /**
     * Zero when no media is loaded, which makes toMicros return 0.
     */
    private long durationMicros;
    private long seekPosition;
    private ImageView playIcon;
    private String mediaFileName = null;
    private SegmentListener listener;
    private Context context;
    /**
     * Last start percentage reported by a drag; the seek calls use it as their target.
     */
    int currentPosition = 0;
    /**
     * Once started, it reschedules itself every 400 ms through the VideoView while the video
     * plays, and stops rescheduling once the video is not playing.
     */
    Runnable playbackTicker = new Runnable() {

        @Override
        public void run() {
            boolean isPlaying = videoView.isPlaying();
            if (isPlaying) {
                videoView.postDelayed(playbackTicker, 400);
                // Milliseconds divided by (seconds * 10) gives a percentage: for a 30 s clip at
                // 9000 ms, 9000 / 300 = 30%.
                long p = videoView.getCurrentPosition() / (getMediaFileDurationInSec() * 10);
                rangeSelector.setPlayPosition(true, (int) p);
                allTimeView.setText("" + String.format("%s", TimeFormatter.formatDuration(toMicros((int) p) / 1000)));
                playIcon.setVisibility(INVISIBLE);
                // getSegmentTo() / 1000 is the segment end in ms. Playback pauses once the current
                // position is at most 2 ms before it, for example at 11999 ms against an end of
                // 12000 ms, and the next tick then takes the other branch.
                boolean stop = (videoView.getCurrentPosition() - getSegmentTo() / 1000 >= -2);
                if (stop)
                    videoView.pause();
                DebugLog.verbose(videoView.getCurrentPosition() + "--33333--" + videoView.getDuration() + "---" + getSegmentTo() / 1000 + "----" + durationMicros + "---" + videoView.getBufferPercentage());
            } else if (durationMicros != 0) {
                // For a segment end of 50% this gives 50000, which is at or past the selector's
                // end, so setPlayPosition records playing as false without redrawing.
                long p = getSegmentTo() * 100000 / (durationMicros);
                rangeSelector.setPlayPosition(false, (int) p);
                playIcon.setVisibility(VISIBLE);
                DebugLog.verbose(videoView.getCurrentPosition() + "----" + videoView.getDuration() + "---" + getSegmentTo() / 1000);
            }
        }
    };
    /**
     * Seeks the preview to currentPosition when run; onTouchDown cancels it if it is still
     * pending.
     */
    Runnable segmentRunnable = new Runnable() {

        @Override
        public void run() {
            showSegment(currentPosition);
        }
    };

    public TimelineItem(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public TimelineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public TimelineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    public void setEventsListener(SegmentListener listener) {
        this.listener = listener;
    }

    /**
     * Start percentage to microseconds: 25% of a 60,000,000 µs clip is 15,000,000.
     */
    public long getSegmentFrom() {
        return toMicros(rangeSelector.getStartPosition());
    }

    /**
     * The end is the start plus the window width, so the segment length stays fixed while
     * dragging.
     */
    public long getSegmentTo() {
        return toMicros(rangeSelector.getEndPosition());
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public l getUri() {
        return source.c();
    }


    /**
     * Truncates to whole seconds, so 12.9 s becomes 12.
     */
    public long getMediaFileDurationInSec() {
        return TimeUnit.SECONDS.convert(durationMicros, TimeUnit.MICROSECONDS);
    }

    /**
     * A null name hides the selector, end label and video, clears the duration and returns before
     * the source is used. Otherwise the duration comes from the source and the preview is loaded.
     */
    public void setMediaFileNamehttp(String fileName, j source) {
        rangeSelector.setVisibility(fileName == null ? INVISIBLE : VISIBLE);
        endTimeView.setVisibility(fileName == null ? INVISIBLE : VISIBLE);
        videoView.setVisibility(fileName == null ? INVISIBLE : VISIBLE);
        if (fileName == null) {
            mediaFileName = null;
            durationMicros = 0;
            seekPosition = 0;
            postInvalidate();
            return;
        }
        playIcon.setVisibility(INVISIBLE);
        this.source = source;
        this.durationMicros = this.source.f();
        seekPosition = durationMicros / 2;
        // Names containing "http:" or "https:" are used as URIs directly; anything else is treated
        // as a local path.
        if (fileName.contains("http:") || fileName.contains("https:"))
            videoView.setVideoURI(Uri.parse(fileName));
        else
            videoView.setVideoURI(Uri.parse("file://" + fileName));
        final String endText = TimeFormatter.formatDuration(durationMicros / 1000);
        final long durationSec = TimeUnit.SECONDS.convert(durationMicros, TimeUnit.MICROSECONDS);
        // Window width in percent, truncated: a 12 s cap on a 60 s clip gives 20, and on a 48 s
        // clip gives 25. Clips of at most maxSegmentSec seconds get 100, which is the whole clip.
        if (maxSegmentSec < durationSec)
            rangeSelector.setMoveIconWidth((int)(maxSegmentSec * 100 / durationSec));
        else
            rangeSelector.setMoveIconWidth(100);

        endTimeView.setText(endText);
        // After resetting the start, showSegment seeks to currentPosition and refreshes the start
        // and stop labels.
        rangeSelector.setStartPosition(0);
        rangeSelector.setEndPosition(100);
        showSegment(currentPosition);
    }

    public void setmHandler(Handler mHandler) {
        this.handler = mHandler;
    }

    private void init(AttributeSet attrs, int defStyle) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated before any findViewById below can return its children.
        inflater.inflate(org.m4m.android.R.layout.timeline_item, this, true);

        loadingBar = (ProgressBar) findViewById(org.m4m.android.R.id.loadingImageView);
        loadingBar.setVisibility(View.VISIBLE);
        videoView = (VideoView) findViewById(org.m4m.android.R.id.thumbinail);
        playIcon = (ImageView) findViewById(org.m4m.android.R.id.play_target_video);
        playIcon.setVisibility(INVISIBLE);

        // Plays from the segment start in milliseconds and starts the ticker 500 ms later through
        // the supplied handler.
        playIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long mSegmentFrom = getSegmentFrom();
                seekPosition = mSegmentFrom / 1000;
                videoView.seekTo((int) seekPosition);
                videoView.start();
                handler.postDelayed(playbackTicker, 500);
            }
        });
        // Once the player is prepared, the spinner gives way to the play icon and the preview is
        // sought to the current segment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingBar.setVisibility(INVISIBLE);
                playIcon.setVisibility(View.VISIBLE);

                showSegment(currentPosition);
                DebugLog.verbose("-----setOnPreparedListener");

            }
        });
        // Returning false leaves the error unhandled here, so MediaPlayer goes on to report
        // completion.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingBar.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);

                DebugLog.verbose("-----setOnErrorListener");
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                DebugLog.verbose("-----OnCompletionListener");
            }
        });
        // Toggles between pause and play and starts or cancels the ticker to match; returning
        // false leaves the event unconsumed.
        videoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoView.isPlaying()) {
                    playIcon.setVisibility(View.VISIBLE);
                    videoView.pause();
                    handler.removeCallbacks(playbackTicker);
                } else {
                    playIcon.setVisibility(INVISIBLE);
                    videoView.start();
                    handler.postDelayed(playbackTicker, 400);
                }
                return false;
            }
        });
        // Buffering info callbacks show the spinner while buffering and hide it when buffering
        // ends.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        loadingBar.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });
        }
        // The selector and labels are looked up before the final call, because its null branch
        // touches them.
        rangeSelector = (RangeSelector) findViewById(org.m4m.android.R.id.segment);
        rangeSelector.setEventsListener(this);
        endTimeView = (TextView) findViewById(org.m4m.android.R.id.endTime);
        fromTimeView = (TextView) findViewById(org.m4m.android.R.id.fromTime);
        allTimeView = (TextView) findViewById(org.m4m.android.R.id.allTime);
        toTimeView = (TextView) findViewById(org.m4m.android.R.id.toTime);
        source = new j(new a_2(context));
        setMediaFileNamehttp(null, source);
    }

    /**
     * Sets the device-wide music stream, not just this player: muting sets it to 0, and unmuting
     * restores savedVolume.
     */
    public void setVoulume(boolean isMute) {
        if (isMute)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        else
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void pausePlayback() {
        boolean isPlaying = videoView.isPlaying();
        // Pauses only when something is playing, so calling it while idle has no effect.
        if (isPlaying)
            videoView.pause();
    }

    /**
     * Mutes while dragging, reports both segment bounds, then seeks the preview to the new start.
     */
    @Override
    public void onPositionChanged(int position) {
        setVoulume(true);
        currentPosition = position;
        if (listener != null)
            listener.onSegmentStart(getSegmentFrom());
        if (listener != null)
            listener.onSegmentEnd(getSegmentTo());

        showSegment(currentPosition);
    }

    @Override
    public void onTouchDown(int position) {
        handler.removeCallbacks(segmentRunnable);
        playIcon.setVisibility(View.VISIBLE);
        // The volume is captured on down, before the drag mutes it; otherwise the restore on touch
        // up would put back 0.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onTouchUp(int position) {
        playIcon.setVisibility(INVISIBLE);
        // Resumes from wherever showSegment last sought, and starts the ticker 500 ms later.
        videoView.start();
        handler.postDelayed(playbackTicker, 500);
        setVoulume(false);
    }


    public void showSegment(int position) {


        // Percentage to milliseconds: 40% of a 30 s clip is 12,000 ms.
        seekPosition = toMicros(position) / 1000;

        // The player is started and then paused again around the seek, so it is left paused at
        // seekPosition.
        videoView.pause();
        videoView.start();
        videoView.pause();
        videoView.seekTo((int) seekPosition);
        fromTimeView.setText(String.format(getContext().getString(R.string.start) + " = %s", TimeFormatter.formatDuration(getSegmentFrom() / 1000)));
        toTimeView.setText(String.format(getContext().getString(R.string.stop) + " = %s ", TimeFormatter.formatDuration(getSegmentTo() / 1000)));

    }

    private long toMicros(int percent) {
        // Multiplies in long before dividing: 40,000,000 µs * 25 / 100 = 10,000,000.
        return durationMicros * percent / 100;
    }

    /**
     * Both callbacks carry microseconds and fire after each accepted drag step, start first and
     * then end.
     */
    public interface SegmentListener {

        public void onSegmentStart(long micros);

        public void onSegmentEnd(long micros);

    }
}
