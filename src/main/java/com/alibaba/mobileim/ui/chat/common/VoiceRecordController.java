/*
 * Runs the hold-to-talk voice recording prompt for a chat input: a RecordButton reports press,
 * drag and release here, and the controller starts and stops a RecordTimer, draws a prompt with a
 * volume icon and countdown, and on success hands an audio message to the ChatInputListener. Touch
 * handlers and timer callbacks share state through progress, amplitude, stopRecording, errorShown
 * and two hit-test rectangles. Timer callbacks change views only through runnables posted to the
 * Handler. The prompt layout is inflated from the ViewStub on first use, so its view fields stay
 * null until onRecordStart or onRecordFinish has run.
 */
package com.alibaba.mobileim.ui.chat.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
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
import com.alibaba.mobileim.fundamental.widget.CustomAlertDialog;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.common.RecordTimer;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.alibaba.mobileim.utility.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VoiceRecordController implements RecordButton.RecordCallback{
    private static final String TAG = "a";

	/**
	 * Delay in milliseconds between volume icon redraws, used both after a real amplitude reading
	 * and between steps of the decay in fakeRefreshRunnable.
	 */
	private static final int IMAGE_REFRESH_INTERVAL = 150;
	
	private Context context;
	private RecordButton recordButton;
	private ViewStub viewStub;
	private ChatInputListener callback;
	/**
	 * 录音提示布局
	 */
	private RelativeLayout recordLayout;
	/**
	 * 标志松开手指时是否停止并取消录音
	 */
	private boolean stopRecording;
	/**
	 * 显示取消发送的提示图片
	 */
	private ImageView toastImage;
	/**
	 * 显示音量图片
	 */
	private ImageView holdToSpeakImage;
	/**
	 * 显示录音剩余时间
	 */
	private TextView toastTime;
	/**
	 * 显示"手指上滑，取消发送"
	 */
	private TextView toastText;
	/**
	 * 显示"松开手指，取消发送"
	 */
	private TextView releaseText;
	/**
	 * 录音出错时（如时长太短），显示该内容
	 */
	private TextView tooShortText;
	/**
	 * 录音提示布局的矩形，手指移入其中时松开即停止录音
	 */
	private Rect stopRect;
	/** 按钮区域的矩形 */
	private Rect buttonRect;
	private AudioManager audioManager;
	/**
	 * Last volume level read from the timer; updateVolumeIcon clamps it to 32767 and
	 * fakeRefreshRunnable shrinks it toward zero between readings.
	 */
	private int amplitude = 0;
	/**
	 * Last value passed to onProgress; refreshRunnable compares it with 50 and subtracts it from
	 * 60 to get the number shown in the countdown, and every ending path resets it to 0.
	 */
	private int progress = 0;
	/**
	 * Every listener-driven view change and icon redraw is posted to this Handler, and each ending
	 * path removes the three refresh runnables from it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Built once on first need and reused for every later permission prompt.
	 */
	private AlertDialog permissionDialog;
	
	/**
	 * 录音Timer
	 */
    private RecordTimer timer;
    
    /** 判断是否正在UI上显示错误 */
    private boolean errorShown;
    
    
    /**
     * Registers itself as the button's callback, so press, move and release events come back into
     * this controller.
     */
    public VoiceRecordController(Context context, RecordButton recordButton,
                                 ViewStub viewStub, ChatInputListener callback) {
		super();
        this.context = context;
        this.recordButton = recordButton;
        this.viewStub = viewStub;
        this.callback = callback;
        // Fetched once so that starting and finishing a recording can put the audio mode back to
        // normal.
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        recordButton.setCallback(this);
	}
	
	/**
	 * 设置是否可以录音
	 * @param visibility
	 */
    public void setRecordButtonVisibility(int visibility) {
        recordButton.setVisibility(visibility);
    }
    
    /**
     * ViewStub.inflate may only be called once, so the null check keeps later calls from inflating
     * again; each view id is resolved by name through ResourceUtil.
     */
    private void initRecordLayout(){
        if (recordLayout == null) {
            recordLayout = (RelativeLayout) viewStub.inflate();
            toastImage = (ImageView) recordLayout.findViewById(ResourceUtil.getResourceId(context,
                    "id", "toast_image"));
            toastTime = (TextView) recordLayout.findViewById(ResourceUtil.getResourceId(context,
                    "id", "toast_time"));
            toastText = (TextView) recordLayout.findViewById(ResourceUtil.getResourceId(context,
                    "id", "toast_text"));
            releaseText = (TextView) recordLayout.findViewById(ResourceUtil.getResourceId(context,
                    "id", "record_release"));
            holdToSpeakImage = (ImageView) recordLayout.findViewById(ResourceUtil.getResourceId(context,
                    "id", "hold_to_speak_image"));
            tooShortText = (TextView) recordLayout.findViewById(ResourceUtil.getResourceId(context,
                    "id", "too_short_toast_text"));
        }
    }

    @Override
    public void onRecordStart() {
    	// While an error prompt is on screen (up to 1.3 seconds, see onError), new presses are
    	// ignored.
    	if(errorShown)return;
        final long sdcardAvailableMb = AppInitializer.getSdcardAvailableMb();
        // A negative reading skips the check; only a known free space below 16 MB blocks
        // recording.
        if (sdcardAvailableMb >= 0 && sdcardAvailableMb < 16) {
            ToastUtils.showToast(ResourceUtil.getResourceId(context, "string",
                    "aliwx_no_enough_sdcard_size"), context);
            return;
        }
        // Forces normal audio mode before recording; a SecurityException is only logged and
        // recording still starts.
        try{
            if(audioManager.getMode()!=AudioManager.MODE_NORMAL){
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }catch(SecurityException e){
            DiagnosticLog.warnThrowable(TAG, e);
        }
        // The prompt and timer are started only with mounted external storage; otherwise a toast
        // is shown and nothing else changes.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            initRecordLayout();
            recordLayout.setVisibility(View.VISIBLE);
            toastTime.setVisibility(View.GONE);
            toastText.setText(ResourceUtil.getResourceId(context, "string",
                    "aliwx_move_cancel_toast"));
            toastText.setVisibility(View.VISIBLE);
            releaseText.setVisibility(View.GONE);
            holdToSpeakImage.setVisibility(View.VISIBLE);
            if (tooShortText != null) {
                tooShortText.setVisibility(View.GONE);
            }
            if (recordButton.getVisibility() == View.VISIBLE) {
                recordButton.setText(ResourceUtil.getResourceId(context, "string",
                        "aliwx_releast_send"));
            }
            // The timer is created on the first recording and reused until clearRecord releases
            // it.
            if(timer==null){
                timer = new RecordTimer(recordListener, 60000, 1000, 500);
            }
            timer.start();
            // INVISIBLE rather than GONE keeps the image's space in the layout, so the prompt does
            // not shift when onTouchMove shows it.
            toastImage.setVisibility(View.INVISIBLE);
            toastImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_record_delete"));
            recordLayout.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "aliwx_record_dialog_bg1"));
            // Paired with onPositionChanged(2), which each finishing path of this controller
            // calls.
            callback.onPositionSelected(2);
        } else {
            Toast.makeText(context, ResourceUtil.getResourceId(context, "string",
                    "aliwx_insert_sdcard"), Toast.LENGTH_SHORT).show();
        }
        
        
    }
    
    /**
     * The dialog cannot be dismissed by back or outside touch; its confirm listener is empty, so
     * pressing it only closes the dialog.
     */
    private void showPermissionDialog(Context context) {
        if (permissionDialog == null) {
            permissionDialog = new CustomAlertDialog.Builder(this.context)
                    .setTitle(ResourceUtil.getResourceId(context, "string", "aliwx_no_microphone_permission_alert_title"))
                    .setCancelable(false)
                    .setMessage(ResourceUtil.getResourceId(context, "string", "aliwx_no_microphone_permission_alert_message"))
                    .setPositiveButton(ResourceUtil.getResourceId(context, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        if (permissionDialog != null) {
        	permissionDialog.show();
        }
    }

    /**
     * Returns true only when the file opens and reports more than zero readable bytes; a missing
     * file or read error prints its trace and returns false, and the stream is closed in every
     * case. onSuccess treats false as a sign that the microphone gave no data.
     */
    public boolean hasRecordedData(String filePath){
    	File file = new File(filePath);
    	FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			int length = fis.available();
			if(length>0)return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return false;
    }
    
    
    @Override
    public void onRecordFinish(boolean canceled) {
        // Inflating first keeps the view fields non-null even if the finish arrives without a
        // matching start.
        initRecordLayout();
        // With an error prompt showing, only the input position is restored; the timer and prompt
        // are left to onError's delayed hide.
        if(errorShown){
        	callback.onPositionChanged(2);
        	return;
        }
        if (recordButton.getVisibility() == View.VISIBLE) {
            recordButton.setText(ResourceUtil.getResourceId(context, "string",
                    "aliwx_speak_toast"));
        }
        
        try{
            // Unlike onRecordStart, this resets only from MODE_IN_CALL.
            if (audioManager != null&&audioManager.getMode()==AudioManager.MODE_IN_CALL){
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }catch(SecurityException e){
            DiagnosticLog.warnThrowable(TAG, e);
        }
        
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (recordLayout != null) {
                // Release over the prompt area cancels: the timer is cancelled, the prompt hidden,
                // pending refreshes dropped, and the flag cleared for the next press.
                if (stopRecording) {
                    callback.onPositionChanged(2);
                    if(timer!=null)timer.cancel();
                    if (recordLayout != null) {
                        recordLayout.setVisibility(View.GONE);
                    }
                    handler.removeCallbacks(refreshRunnable);
                    handler.removeCallbacks(imageRefreshRunnable);
                    handler.removeCallbacks(fakeRefreshRunnable);
                    stopRecording = false;
                }else{
                    // Otherwise the timer is stopped and the recorded file is expected through
                    // recordListener.onSuccess.
                    if(timer!=null)timer.stop();
                    if(!canceled&&recordListener!=null){
                    	recordListener.onError(0,"record time short");
                    }
                }
            }
            
        }
    }


    /**
     * Coordinates arrive relative to the button and are shifted by its top-left corner before
     * hit-testing. Example: button at left 100, top 1500 and a touch at (20, -600) give (120,
     * 900). Both rectangles stay null until refreshRunnable has run after the first onProgress, so
     * earlier moves are ignored.
     */
    @Override
    public void onTouchMove(float x, float y) {
    	if(stopRect == null || buttonRect == null)return;

		x += buttonRect.left;
		y += buttonRect.top;
		
		// Finger over the prompt: a release here cancels, so the "not send" image and release text
		// replace the volume icon.
		if (stopRect.contains((int)x, (int)y)) {
            stopRecording = true;
            toastImage.setVisibility(View.VISIBLE);
            toastImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_record_not_send"));
            toastTime.setVisibility(View.GONE);
            toastText.setVisibility(View.GONE);
            releaseText.setVisibility(View.VISIBLE);
            releaseText.setText(ResourceUtil.getResourceId(context, "string",
                    "aliwx_release_stop_record"));
            holdToSpeakImage.setVisibility(View.GONE);
		}else if(buttonRect.contains((int)x, (int)y)){
            stopRecording = false;
            
            toastImage.setVisibility(View.INVISIBLE);
            if (progress >= 50) {
                toastTime.setVisibility(View.VISIBLE);
                toastText.setVisibility(View.GONE);
            } else {
                toastTime.setVisibility(View.GONE);
                toastText.setVisibility(View.VISIBLE);
            }
            releaseText.setVisibility(View.GONE);
            holdToSpeakImage.setVisibility(View.VISIBLE);
		}else {
			stopRecording = false;
			toastImage.setVisibility(View.VISIBLE);
            toastImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_record_delete"));
            toastTime.setVisibility(View.GONE);
            toastText.setVisibility(View.GONE);
            releaseText.setVisibility(View.VISIBLE);
            releaseText.setText(ResourceUtil.getResourceId(context, "string",
                    "aliwx_move_cancel_toast"));
            holdToSpeakImage.setVisibility(View.GONE);
		}
    }

    /**
     * Runs on every onProgress tick. It refreshes both hit-test rectangles from current layout
     * positions, skipping a layout whose left edge is 0 or less and a button with no visible
     * width, so earlier values are kept in those cases.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            DiagnosticLog.debug(TAG, "recordRefresh");
            final int left = recordLayout.getLeft();
            if(left>0){
            	if(stopRect==null){
            		stopRect = new Rect();
            	}
            	stopRect.left = left;
                stopRect.top = recordLayout.getTop();
                stopRect.right = recordLayout.getRight();
                stopRect.bottom = recordLayout.getBottom();
            }
            
            Rect tempRect = new Rect();
            recordButton.getGlobalVisibleRect(tempRect);
            if(tempRect.right-tempRect.left>0){
            	if(buttonRect==null){
            		buttonRect = new Rect();
            	}
            	buttonRect.left = tempRect.left;
                buttonRect.top = tempRect.top;
                buttonRect.right = tempRect.right;
                buttonRect.bottom = tempRect.bottom;
            }
            
            // The countdown is not shown while the finger sits over the cancel area, which is
            // marked by releaseText being visible.
            if (progress >= 50 && !stopRecording
                    && releaseText.getVisibility() == View.GONE) {
                toastTime.setVisibility(View.VISIBLE);
            }
            if (progress >= 50) {
                String timeStr = context.getResources().getString(
                        ResourceUtil.getResourceId(context, "string",
                                "aliwx_record_time"));
                // Example: progress 55 shows 5; progress 62 would give -2 and is clamped to 0.
                int remaining = 60 - progress;
                if (remaining < 0) {
                    remaining = 0;
                }
                timeStr = String.format(timeStr, remaining);
                toastTime.setText(timeStr);
                toastText.setVisibility(View.GONE);
                recordLayout.setBackgroundResource(ResourceUtil.getResourceId(context,
                        "drawable", "aliwx_record_dialog_bg2"));
            }
        }
    };

    /**
     * Reads a fresh amplitude from the timer, redraws the icon, and restarts the decay; removing
     * the pending decay first keeps only one decay chain scheduled.
     */
    private Runnable imageRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            DiagnosticLog.debug(TAG, "recordImageRefresh");
            handler.removeCallbacks(fakeRefreshRunnable);
            amplitude = 0;
            if(timer!=null){
                amplitude = timer.getAmplitude();
            }
            updateVolumeIcon();
            handler.postDelayed(fakeRefreshRunnable, IMAGE_REFRESH_INTERVAL);
        }
    };

    private Runnable fakeRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            DiagnosticLog.debug(TAG, "recordImageFakeRefresh");
            // The compound assignment truncates to int, so the value always reaches 0 and the
            // chain ends. Example: 1000, 800, 640, 512, 409, so the icon drops from the second to
            // the first level on the fourth step.
            amplitude *= 0.8;
            updateVolumeIcon();
            if (amplitude > 0) {
                handler.postDelayed(fakeRefreshRunnable, IMAGE_REFRESH_INTERVAL);
            }

        }
    };

    /**
     * Receives results from RecordTimer; each ending path hides the prompt, drops pending
     * refreshes, restores the input position and resets progress.
     */
    private CallbackListener recordListener = new CallbackListener() {

        @Override
        public void onSuccess(Object... objects) {
            DiagnosticLog.debug(TAG, "onSuccess");
            // A result must carry exactly two values, the file path and an Integer duration; any
            // other shape goes to onError with an empty message, which takes the error-prompt
            // branch.
            if(objects!=null&&objects.length==2){
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        recordLayout.setVisibility(View.GONE);
                        handler.removeCallbacks(refreshRunnable);
                        handler.removeCallbacks(imageRefreshRunnable);
                        handler.removeCallbacks(fakeRefreshRunnable);
                        // An empty recording file is treated as missing microphone permission and
                        // no message is sent.
                        if(!  hasRecordedData((String) objects[0]))
                        {
                        	showPermissionDialog(context);
                            callback.onPositionChanged(2);
                            progress = 0;
                        }else{
	                        sendVoiceMessage((String) objects[0],
	                                ((Integer) objects[1]).intValue());
	                        callback.onPositionChanged(2);
	                        progress = 0;
                        }
                    }
                });
            }else{
                onError(0,"");
            }

        }

        @Override
        public void onProgress(int progressValue) {
            DiagnosticLog.debug(TAG, "onProgress");
            progress = progressValue;
            // Both runnables are posted on every tick, so the rectangles, countdown and volume
            // icon update at the timer's progress rate.
            handler.post(refreshRunnable);
            handler.post(imageRefreshRunnable);
            
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            DiagnosticLog.debug(TAG, "onError");
            // A recording exception hides the whole prompt at once and asks about microphone
            // permission instead of showing the error text.
            if (errorMsg != null && errorMsg.equals("recordExceptionCaught")) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        recordLayout.setVisibility(View.GONE);
                        toastImage.setVisibility(View.GONE);
                        holdToSpeakImage.setVisibility(View.GONE);
                        toastText.setVisibility(View.GONE);
                        toastTime.setVisibility(View.GONE);
                        releaseText.setVisibility(View.GONE);
                        tooShortText.setVisibility(View.GONE);

                        handler.removeCallbacks(refreshRunnable);
                        handler.removeCallbacks(imageRefreshRunnable);
                        handler.removeCallbacks(fakeRefreshRunnable);
                        showPermissionDialog(context);
                        callback.onPositionChanged(2);
                        progress = 0;
                    }
                });
                            
            }else{
                handler.post(new Runnable(){
    
                    @Override
                    public void run() {
                        // Setting errorShown makes onRecordStart ignore presses and onRecordFinish
                        // only restore the position until the delayed hide clears it.
                        errorShown = true;
                        toastImage.setVisibility(View.GONE);
                        holdToSpeakImage.setVisibility(View.GONE);
                        recordLayout.setBackgroundResource(ResourceUtil.getResourceId(
                                context, "drawable", "aliwx_record_dialog_bg1"));
                        toastText.setVisibility(View.GONE);
                        toastTime.setVisibility(View.GONE);
                        releaseText.setVisibility(View.GONE);
                        tooShortText.setVisibility(View.VISIBLE);
                        // If the prompt is hidden, it reappears after 300 ms and the hide moves to
                        // 1300 ms, so the error text stays visible for 1000 ms either way.
                        int hideDelay = 1000;
                        if (recordLayout.getVisibility() != View.VISIBLE) {
                            recordLayout.postDelayed(new Runnable() {
        
                                @Override
                                public void run() {
                                    recordLayout.setVisibility(View.VISIBLE);
                                }
                            }, 300);
                            hideDelay = 1300;
                        }
                        recordLayout.postDelayed(new Runnable() {
        
                            @Override
                            public void run() {
                                recordLayout.setVisibility(View.GONE);
                                errorShown = false;
                            }
                        }, hideDelay);
        
                        handler.removeCallbacks(refreshRunnable);
                        handler.removeCallbacks(imageRefreshRunnable);
                        handler.removeCallbacks(fakeRefreshRunnable);
                        callback.onPositionChanged(2);
                        progress = 0;
                    }
                });
            }
        }
    };
    
    /**
     * Clamps to 32767, the largest 16-bit sample value, then picks one of four icons: below 500,
     * below 5000, below 16000, or above that. Example: 3000 selects the second icon. A negative
     * value matches no branch and leaves the icon unchanged.
     */
    private void updateVolumeIcon() {
        if (amplitude > 32767) {
            amplitude = 32767;
        }
        if (amplitude >= 0 && amplitude < 500) {
            holdToSpeakImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_hold_to_speak_icon_voice"));
        } else if (amplitude >= 500 && amplitude < 5000) {
            holdToSpeakImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_hold_to_speak_icon_voice2"));
        } else if (amplitude >= 5000 && amplitude < 16000) {
            holdToSpeakImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_hold_to_speak_icon_voice3"));
        } else if (amplitude >= 16000) {
            holdToSpeakImage.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "aliwx_hold_to_speak_icon_voice4"));
        }
    }
    
   private void sendVoiceMessage(String filePath, int duration) {
        // The file size is read from disk and narrowed to int; the format is passed as "amr".
        YWMessage amrMessage = MessageFactory.createAudioMessage(filePath, duration,
                (int) (new File(filePath)).length(), "amr");
        callback.onMessageSelected(amrMessage);
    }

    /**
    * 清除录音
    */
    public void clearRecord(){
    	// Releasing and clearing the timer makes the next onRecordStart create a new one.
    	if(timer!=null){
            timer.release();
    		timer = null;
    	}
    }
	
}
