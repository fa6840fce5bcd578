package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The hold-to-talk button: pressing starts a recording, moving reports the finger (relative to
 * the button), releasing finishes it. onRecordFinish(true) is a normal release; a touch the
 * system cancels finishes with false.
 */
public class RecordButton extends Button {

	public interface RecordCallback {
		void onRecordStart();

		void onRecordFinish(boolean released);

		void onTouchMove(float x, float y);
	}

	private RecordCallback callback;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(RecordCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (callback == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			callback.onRecordStart();
			break;
		case MotionEvent.ACTION_MOVE:
			callback.onTouchMove(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			callback.onRecordFinish(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			callback.onRecordFinish(false);
			break;
		default:
			break;
		}
		return true;
	}
}
