/*
 * Plays one clip at a time. play stops and releases the previous MediaPlayer, then routes audio by
 * streamMode: the speaker in normal mode, or the earpiece in communication mode on the voice-call
 * stream. It then prepares synchronously and starts. Routing only happens after prepare has given
 * a context; without one, only the stream type follows the mode.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

/**
 * Plays one audio file or URL at a time over MediaPlayer, on the speaker or the earpiece.
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";

	public static final int MODE_SPEAKER = 0;
	public static final int MODE_EARPIECE = 1;

	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener completionListener;
	private int streamMode = MODE_SPEAKER;
	private Context context;
	private boolean playing;

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setStreamMode(int mode) {
		this.streamMode = mode;
	}

	/**
	 * Keeps the context for the audio routing; config is the host's play configuration (unused
	 * by the default player).
	 */
	public void prepare(Context context, Object config) {
		this.context = context;
	}

	/** Stops what plays and plays path (a file or a URL). */
	public void play(String path) {
		// Releasing the old player first keeps two clips from sounding together.
		stop();
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				try {
					// A SecurityException here is only logged, and playback goes on with the
					// current routing.
					am.setSpeakerphoneOn(streamMode == MODE_SPEAKER);
					am.setMode(streamMode == MODE_EARPIECE ? AudioManager.MODE_IN_COMMUNICATION
							: AudioManager.MODE_NORMAL);
				} catch (SecurityException e) {
					DiagnosticLog.warnThrowable(TAG, e);
				}
			}
		}
		player = new MediaPlayer();
		player.setAudioStreamType(streamMode == MODE_EARPIECE ? AudioManager.STREAM_VOICE_CALL
				: AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// playing is cleared before the host listener runs, so it sees isPlaying as false.
				playing = false;
				if (completionListener != null) {
					completionListener.onCompletion(mp);
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			playing = true;
		} catch (Exception e) {
			DiagnosticLog.warnThrowable(TAG, e);
			// A bad path or a failed prepare leaves player null, so isPlaying stays false.
			release();
		}
	}

	public void pause() {
		if (player != null && playing) {
			player.pause();
			playing = false;
		}
	}

	public void stop() {
		if (player != null) {
			try {
				// stop throws IllegalStateException in states that forbid it; the player is
				// released anyway.
				player.stop();
			} catch (IllegalStateException e) {
				DiagnosticLog.warnThrowable(TAG, e);
			}
			release();
		}
	}

	public boolean isPlaying() {
		return player != null && playing;
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = false;
	}
}
