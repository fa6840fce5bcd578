package com.alibaba.mobileim.kit.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.utility.MediaPaths;

import java.io.File;

/**
 * Records one AMR voice clip into MediaPaths.AUDIO_DIR and reports to its listener:
 * onProgress(seconds) every interval, onSuccess(path, seconds) when stopped or when the
 * maximum length is reached, onError(0, "record time short") for a clip shorter than the
 * minimum, onError(0, "recordExceptionCaught") when the recorder fails. A cancelled clip is
 * deleted and reported to nobody. The timer can be started again after it ends.
 */
public class RecordTimer {
	private static final String TAG = "RecordTimer";

	private final CallbackListener listener;
	private final long maxMillis;
	private final long intervalMillis;
	private final long minMillis;
	private MediaRecorder recorder;
	private String path;
	private long startTime;
	private HandlerThread thread;
	private Handler handler;

	public RecordTimer(CallbackListener listener, long maxMillis, long intervalMillis, long minMillis) {
		this.listener = listener;
		this.maxMillis = maxMillis;
		this.intervalMillis = intervalMillis;
		this.minMillis = minMillis;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed >= maxMillis) {
				stop();
				return;
			}
			listener.onProgress((int) (elapsed / 1000));
			handler.postDelayed(this, intervalMillis);
		}
	};

	public synchronized void start() {
		if (recorder != null) {
			return;
		}
		if (thread == null) {
			thread = new HandlerThread("record-timer");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		File dir = new File(MediaPaths.AUDIO_DIR);
		dir.mkdirs();
		path = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			DiagnosticLog.warnThrowable(TAG, e);
			releaseRecorder();
			new File(path).delete();
			listener.onError(0, "recordExceptionCaught");
			return;
		}
		startTime = System.currentTimeMillis();
		handler.postDelayed(tick, intervalMillis);
	}

	/** Ends the clip and reports it (or that it was too short). */
	public synchronized void stop() {
		if (recorder == null) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		boolean ok = stopRecorder();
		if (!ok) {
			new File(path).delete();
			listener.onError(0, "recordExceptionCaught");
		} else if (elapsed < minMillis) {
			new File(path).delete();
			listener.onError(0, "record time short");
		} else {
			int seconds = (int) Math.min((elapsed + 500) / 1000, maxMillis / 1000);
			listener.onSuccess(path, Integer.valueOf(seconds));
		}
	}

	/** Ends the clip and throws it away. */
	public synchronized void cancel() {
		if (recorder == null) {
			return;
		}
		stopRecorder();
		new File(path).delete();
	}

	/** The largest amplitude since the last call, 0 when not recording. */
	public synchronized int getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude();
		} catch (Exception e) {
			return 0;
		}
	}

	public synchronized void release() {
		cancel();
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
	}

	private boolean stopRecorder() {
		handler.removeCallbacks(tick);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			DiagnosticLog.warnThrowable(TAG, e);
			ok = false;
		}
		releaseRecorder();
		return ok;
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
