/*
 * Drives hold-to-talk voice recording. attachToView wires a view so that a long press calls
 * startRecord, finger moves call updateDragState, and lifting or cancelling the touch calls
 * stopRecord. startRecord checks free space and storage, inflates the overlay from the ViewStub on
 * first use, and starts a RecordTimer whose CallbackListener reports progress, the finished file,
 * or errors. Those callbacks post to the Handler, whose tasks track the overlay and touch
 * rectangles, show a countdown from 50 seconds, and animate a volume icon. On success an audio
 * message is built and handed to ChatMessageCallback, while inStopZone makes release cancel
 * instead.
 */
package com.alibaba.mobileim.ui.chat.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.MessageFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.RecordTimer;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.alibaba.mobileim.utility.ToastUtils;

import java.io.File;

/**
 * 语音录入帮助类
 */
public class VoiceRecordHelper implements View.OnLongClickListener, View.OnTouchListener{

	private static final String TAG = "b";
	private View recordView;
	private RelativeLayout recordLayout;
	private ImageView stateIcon;
	private ImageView holdToSpeakImage;
	/**
	 * Screen rectangles captured by recordRefreshTask; updateDragState does nothing until both
	 * have been set at least once.
	 */
	private Rect dialogRect,touchRect;
	/**
	 * True while the error overlay is shown; startRecord is ignored and stopRecord only resets
	 * state until the delayed hide clears it 1 to 1.3 seconds later.
	 */
	private boolean hasError;
	
	private TextView timeText;
	private TextView toastText;
	private TextView releaseText; 
	private TextView tooShortText;

	private AudioManager audioManager;
	/**
	 * 音量等级
	 */
	private int volumeLevel = 0;
	/**
	 * 当前录音时长
	 */
	private int elapsedSeconds = 0;
	/**
	 * Gap in milliseconds between decayed volume-icon refreshes that run between real amplitude
	 * samples.
	 */
	private final static int REFRESH_INTERVAL_MS = 150;

	/**
	 * Created on the constructing thread's Looper; all view work from the timer callbacks is
	 * posted through it.
	 */
	private Handler handler = new Handler();

	private CallbackListener recordCallback = new CallbackListener() {
		@Override
		public void onSuccess(Object... obj) {
		    DiagnosticLog.debug(TAG, "onSuccess");
			// A result must hold exactly two values, the file path and the duration as an Integer;
			// any other shape is routed to onError with code 0.
			if (obj != null && obj.length == 2) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						recordLayout.setVisibility(View.GONE);
						// Removing all three refresh tasks stops pending countdown and icon
						// updates once the overlay is hidden.
						handler.removeCallbacks(recordRefreshTask);
						handler.removeCallbacks(amplitudeRefreshTask);
						handler.removeCallbacks(amplitudeFakeRefreshTask);
						sendVoiceMessage((String) obj[0], ((Integer) obj[1]).intValue());
						callback.resetRecordState(recordView, 2);
						elapsedSeconds = 0;
					}
				});
			} else {
				onError(0, "");
			}

		}

		@Override
		public void onProgress(int progress) {
		    DiagnosticLog.debug(TAG, "onProgress");
			// Each progress tick stores the elapsed seconds, then posts both the overlay refresh
			// and a fresh amplitude sample.
			elapsedSeconds = progress;
			handler.post(recordRefreshTask);
			handler.post(amplitudeRefreshTask);
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
		    DiagnosticLog.debug(TAG, "onError");
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Shows only the too-short text; hasError blocks new recordings until the
					// delayed hide below clears it.
					hasError = true;
					stateIcon.setVisibility(View.GONE);
					holdToSpeakImage.setVisibility(View.GONE);
					recordLayout.setBackgroundResource(ResourceUtil.getIdentifier(context, "drawable","aliwx_record_dialog_bg1"));
					toastText.setVisibility(View.GONE);
					timeText.setVisibility(View.GONE);
					releaseText.setVisibility(View.GONE);
					tooShortText.setVisibility(View.VISIBLE);
					int delayTime=1000;
					// If the overlay is hidden, it appears after 300 ms and the hide moves to 1300
					// ms, so the message stays up about one second in both cases.
					if(recordLayout.getVisibility()!=View.VISIBLE){
						recordLayout.postDelayed(new Runnable() {	
							@Override
							public void run() {
								recordLayout.setVisibility(View.VISIBLE);
							}
						}, 300);
						delayTime=1300;
					}
					recordLayout.postDelayed(new Runnable() {	
						@Override
						public void run() {
							recordLayout.setVisibility(View.GONE);
							hasError=false;
						}
					}, delayTime);
					handler.removeCallbacks(recordRefreshTask);
					handler.removeCallbacks(amplitudeRefreshTask);
					handler.removeCallbacks(amplitudeFakeRefreshTask);
					callback.resetRecordState(recordView, 2);
					elapsedSeconds = 0;
				}
			});
		}
	};

	private Context context;
	private ChatMessageCallback callback;
	private Runnable recordRefreshTask = new Runnable() {
		public void run() {
		    DiagnosticLog.debug(TAG, "recordRefresh");
			// 左坐标大于0时才记录对话框位置
			int position = recordLayout.getLeft();
			if (position > 0) {
				if (dialogRect == null) {
					dialogRect = new Rect();

				}
				recordLayout.getGlobalVisibleRect(dialogRect);
			}
			// Only a view with non-zero width updates touchRect, so a hidden or detached record
			// view keeps the last known rectangle.
			Rect temp = new Rect();
			recordView.getGlobalVisibleRect(temp);
			if (temp.right - temp.left > 0) {
				if (touchRect == null) {
					touchRect = new Rect();
				}
				touchRect.left = temp.left;
				touchRect.top = temp.top;
				touchRect.right = temp.right;
				touchRect.bottom = temp.bottom;
			}
			// From 50 seconds on, the countdown is shown unless the finger is over the overlay or
			// the release hint is visible.
			if (elapsedSeconds >=50 && !inStopZone&&releaseText.getVisibility()==View.GONE) {
				timeText.setVisibility(View.VISIBLE);
			}
			if (elapsedSeconds >= 50) {
				Resources res = context.getResources();
				String strRecordTime = res.getString(ResourceUtil
						.getIdentifier(context, "string", "aliwx_record_time"));
				// Remaining time is 60 minus elapsed, clamped at 0; for example progress 53 shows
				// 7, and progress 61 shows 0.
				int curTime=60 - elapsedSeconds;
				if(curTime<0){
					curTime=0;
				}
				String strTime = String.format(strRecordTime, curTime);
				timeText.setText(strTime);
				toastText.setVisibility(View.GONE);
				recordLayout.setBackgroundResource(ResourceUtil
						.getIdentifier(context, "drawable", "aliwx_record_dialog_bg2"));
			}
		}
	};

	/**
	 * True while the finger is over the overlay; stopRecord then cancels the recording instead of
	 * stopping it.
	 */
	private boolean inStopZone = false;
	/**
	 * 按实际采样的音量更新图标
	 */
	private Runnable amplitudeRefreshTask = new Runnable() {
		public void run() {
		    DiagnosticLog.debug(TAG, "recordImageRefresh");
			// Cancelling the pending decay step first keeps two decay chains from running at once.
			handler.removeCallbacks(amplitudeFakeRefreshTask);
			// Falls back to level 0, the quietest icon, when no timer exists.
			volumeLevel = 0;
			if (countDownTimer != null) {
				volumeLevel = countDownTimer.getAmplitude();
			}
			refreshVolumeIcon();
			//两次采样之间每150ms用衰减后的音量刷新图标
			handler.postDelayed(amplitudeFakeRefreshTask, REFRESH_INTERVAL_MS);
		}
	};

	/**
	 * 音量逐步衰减，直到下次采样前持续刷新图标
	 */
	private Runnable amplitudeFakeRefreshTask = new Runnable() {
		public void run() {
		    DiagnosticLog.debug(TAG, "recordImageFakeRefresh");
			// Each step keeps 80% of the level, truncated, for example 10000, 8000, 6400, 5120.
			// The icon drops one band every few 150 ms steps, and the chain ends once truncation
			// reaches 0.
			volumeLevel = (int) (volumeLevel * 0.8);
			refreshVolumeIcon();
			if (volumeLevel > 0) {
				handler.postDelayed(amplitudeFakeRefreshTask, REFRESH_INTERVAL_MS);
			}
		}
	};
	private RecordTimer countDownTimer;
	private ViewStub stub;	
	
	/**
	 * The ViewStub stays uninflated here; startRecord inflates it on first use.
	 */
	public VoiceRecordHelper(Context context, ViewStub stub,
			ChatMessageCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		this.stub=stub;
	}
	
	/**
	 * 必须设置long,转化为可用Touch
	 * @param view
	 */
	public void attachToView(View view){
		// setLongClickable lets onLongClick fire. Because onTouch returns false, the view still
		// handles events itself and detects the long press.
		view.setLongClickable(true);
		view.setOnTouchListener(this);
		view.setOnLongClickListener(this);
	}

	public void startRecord() {
		if (hasError) {
			return;
		}
		long sizeMb = AppInitializer.getSdcardAvailableMb();
		// A negative reading does not block recording; only 0 to 15 MB of free space shows the
		// toast and aborts.
		if (sizeMb >= 0 && sizeMb < 16) {
			ToastUtils.showToast(ResourceUtil.getIdentifier(context,"string", "aliwx_no_enough_sdcard_size"),
					context);
			return;
		}
		try {
			// A SecurityException from setMode is logged and recording continues.
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (SecurityException e) {
			DiagnosticLog.warnThrowable(TAG, e);
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			// The overlay and its child views are looked up once; later recordings reuse them.
			if (recordLayout == null) {
				recordLayout = (RelativeLayout) stub.inflate();
				stateIcon = (ImageView) recordLayout.findViewById(ResourceUtil
						.getIdentifier(context, "id", "toast_image"));
				timeText = (TextView) recordLayout.findViewById(ResourceUtil
						.getIdentifier(context, "id", "toast_time"));
				toastText = (TextView) recordLayout.findViewById(ResourceUtil
						.getIdentifier(context, "id", "toast_text"));
				releaseText = (TextView) recordLayout.findViewById(ResourceUtil
						.getIdentifier(context, "id", "record_release"));
				holdToSpeakImage = (ImageView) recordLayout
						.findViewById(ResourceUtil.getIdentifier(context, "id",
								"hold_to_speak_image"));
				tooShortText = (TextView) recordLayout
						.findViewById(ResourceUtil.getIdentifier(context, "id",
								"too_short_toast_text"));
			}
			recordLayout.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			toastText.setText(ResourceUtil.getIdentifier(context, "string",
					"aliwx_move_cancel_toast"));
			toastText.setVisibility(View.VISIBLE);
			releaseText.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
			if(tooShortText!=null){
				tooShortText.setVisibility(View.GONE);
			}
			// The timer is created once and reused across recordings until releaseTimer drops it.
			if (countDownTimer == null) {
				countDownTimer = new RecordTimer(recordCallback,
						60000L, 1000L,
						500L);
			}
			countDownTimer.start();
			stateIcon.setVisibility(View.INVISIBLE);
			stateIcon.setImageResource(ResourceUtil.getIdentifier(context,"drawable", "aliwx_record_delete"));
			recordLayout.setBackgroundResource(ResourceUtil
					.getIdentifier(context, "drawable", "aliwx_record_dialog_bg1"));
			callback.setRecordState(recordView, 2);
		} else {
			Toast.makeText(context, ResourceUtil.getIdentifier(context,"string", "aliwx_insert_sdcard"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * In the error state this only resets the record view; with external storage unmounted, or
	 * before the overlay exists, it does nothing more.
	 */
	public void stopRecord(boolean isCommit) {
		if (hasError) {
			callback.resetRecordState(recordView, 2);
			return;
		}
		try {
			// Only MODE_IN_CALL is switched back to normal here.
			if (audioManager != null
					&& audioManager.getMode() == AudioManager.MODE_IN_CALL) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (SecurityException e) {
			DiagnosticLog.warnThrowable(TAG, e);
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (recordLayout == null){
				return;
			}
			if (inStopZone) {
				// 进入取消区域后，手指松开，取消语音录制
				callback.resetRecordState(recordView, 2);
				// Unlike the stop branch, this branch hides the overlay, removes pending refresh
				// tasks and clears inStopZone itself.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				recordLayout.setVisibility(View.GONE);
				handler.removeCallbacks(recordRefreshTask);
				handler.removeCallbacks(amplitudeRefreshTask);
				handler.removeCallbacks(amplitudeFakeRefreshTask);
				inStopZone = false;
			} else {
				// 停止录制
				if (countDownTimer != null) {
					// The overlay stays up here; it is hidden in recordCallback's success or error
					// handling.
					countDownTimer.stop();
				}
			}
		}
	}

	/**
	 * x and y are relative to the touched view, so adding touchRect's origin gives screen
	 * coordinates. For example, a view at (100, 1800) touched at (20, -600) maps to (120, 1200).
	 * Of the three zones, only the overlay sets inStopZone; elsewhere outside the view the cancel
	 * hint shows but release still sends.
	 */
	public void updateDragState(float x,float y){
		if (dialogRect != null && touchRect != null) {
			int curX = (int) (touchRect.left + x);
			int curY = (int) (touchRect.top + y);
			// 手指移入录音对话框范围内时，松开即取消录音
			if (dialogRect.contains(curX, curY)) {
				inStopZone = true;
				stateIcon.setVisibility(View.VISIBLE);
				stateIcon.setImageResource(ResourceUtil.getIdentifier(context,"drawable","aliwx_record_not_send"));
				timeText.setVisibility(View.GONE);
				toastText.setVisibility(View.GONE);
				releaseText.setVisibility(View.VISIBLE);
				releaseText.setText(ResourceUtil.getIdentifier(context, "string","aliwx_release_stop_record"));
				holdToSpeakImage.setVisibility(View.GONE);
			} else if (touchRect.contains(curX, curY)) {
				inStopZone = false;
				stateIcon.setVisibility(View.INVISIBLE);
				if(elapsedSeconds>=50){
					timeText.setVisibility(View.VISIBLE);
					toastText.setVisibility(View.GONE);
				}else{
					timeText.setVisibility(View.GONE);
					toastText.setVisibility(View.VISIBLE);
				}
				releaseText.setVisibility(View.GONE);
				holdToSpeakImage.setVisibility(View.VISIBLE);
			} else {
				inStopZone = false;
				stateIcon.setVisibility(View.VISIBLE);
				stateIcon.setImageResource(ResourceUtil.getIdentifier(context,"drawable","aliwx_record_delete"));
				timeText.setVisibility(View.GONE);
				toastText.setVisibility(View.GONE);
				releaseText.setVisibility(View.VISIBLE);
				releaseText.setText(ResourceUtil.getIdentifier(context, "string","aliwx_move_cancel_toast"));
				holdToSpeakImage.setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshVolumeIcon() {
		// Clamps at 32767, then picks one of four icons by band: under 500, under 5000, under
		// 16000, or above. A level of 7000 picks voice3, and a negative level matches no band and
		// leaves the icon unchanged.
		if (volumeLevel > 32767) {
			volumeLevel = 32767;
		}
		if (volumeLevel >= 0 && volumeLevel < 500) {
			holdToSpeakImage
					.setImageResource(ResourceUtil.getIdentifier(context, "drawable",
							"aliwx_hold_to_speak_icon_voice"));
		} else if (volumeLevel >= 500 && volumeLevel < 5000) {
			holdToSpeakImage
					.setImageResource(ResourceUtil.getIdentifier(context, "drawable",
							"aliwx_hold_to_speak_icon_voice2"));
		} else if (volumeLevel >= 5000 && volumeLevel < 16000) {
			holdToSpeakImage
					.setImageResource(ResourceUtil.getIdentifier(context, "drawable",
							"aliwx_hold_to_speak_icon_voice3"));
		} else if (volumeLevel >= 16000) {
			holdToSpeakImage
					.setImageResource(ResourceUtil.getIdentifier(context, "drawable",
							"aliwx_hold_to_speak_icon_voice4"));
		}
	}

	private void sendVoiceMessage(String strName, int recordTime) {
		
		// The size is read from the recorded file and cast to int, and the format is passed as
		// "amr".
		YWMessage audioMsg = MessageFactory.createAudioMessage(strName, recordTime,
				(int) new File(strName).length(),"amr");
		callback.sendMessage(recordView, audioMsg);
	}
	
	public void releaseTimer(){
		if(countDownTimer!=null){
			// Dropping the reference makes the next startRecord build a new timer.
			countDownTimer.release();
			countDownTimer=null;
		}	
	}
	
	/**
	 * True from onLongClick until the next up or cancel event.
	 */
	private boolean longPressed = false;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stored on every event, so later callbacks and messages refer to the view last touched.
		recordView = v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:	
			stopRecord(longPressed);
			longPressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			updateDragState(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecord(longPressed);
			longPressed = false;
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own long-click detection
		// keeps working.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click once recording has been requested.
		longPressed = true;
		recordView = v;
		startRecord();
		return true;
	}
}
