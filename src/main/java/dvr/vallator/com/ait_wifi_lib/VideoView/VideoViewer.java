package dvr.vallator.com.ait_wifi_lib.VideoView;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Stand-in for the native (libVLC) live preview player: a SurfaceView that plays the camera's
 * stream with Android's MediaPlayer. When playback starts it reports its fitted size (layoutW,
 * layoutH) to the handler as message 1002 and tells the listener onPlaying; an error or the end of
 * the stream gives onStop.
 */
public class VideoViewer extends SurfaceView {
    public static final int MSG_LAYOUT = 1002;

    private static boolean playing;

    public int layoutW;
    public int layoutH;
    private Handler handler;
    private VlcPlayListener playListener;
    private MediaPlayer player;

    public interface VlcPlayListener {
        void onPlaying();

        void onStop();
    }

    public VideoViewer(Context context) {
        super(context);
    }

    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isPlaying() {
        return playing;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlayListener(VlcPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Opens url and starts playing once prepared. The hardware-decoding flag and the network
     * caching (ms) of the native player have no MediaPlayer counterpart.
     */
    public void createPlayer(String url, boolean hardwareDecoding, int cachingMs) {
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                playing = true;
                if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0 && handler != null) {
                    layoutW = getWidth();
                    layoutH = getWidth() * mp.getVideoHeight() / mp.getVideoWidth();
                    handler.sendEmptyMessage(MSG_LAYOUT);
                }
                if (playListener != null) {
                    playListener.onPlaying();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopped();
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopped();
            }
        });
        try {
            player.setDisplay(getHolder());
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            stopped();
        }
    }

    private void stopped() {
        playing = false;
        if (playListener != null) {
            playListener.onStop();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }
}
