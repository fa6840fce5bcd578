package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.gif.GifFrame;

import java.util.List;

/**
 * The picture of an image message: a network image view (setImageUrl(url, loader)) that also plays
 * decoded frames (an animated image); setImageUrl(url) only records which picture it shows. While
 * it plays frames the network loading is off.
 * setSelfOtherOrNoEffect tints the picture as an own (1) or peer's (0) bubble, or not (other).
 */
public class GifView extends WXNetworkImageView {
	private List<GifFrame> frames;
	private String imageUrl;
	private int index;
	private boolean playing;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!playing || frames == null || frames.isEmpty()) {
				return;
			}
			index = (index + 1) % frames.size();
			showFrame();
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setFrames(List<GifFrame> frames) {
		stopAnimation();
		this.frames = frames;
		index = 0;
		setEnable(false);
		if (frames != null && !frames.isEmpty()) {
			setImageBitmap(frames.get(0).getBitmap());
		}
	}

	public void clearFrames() {
		stopAnimation();
		frames = null;
		index = 0;
	}

	public void startAnimation() {
		if (frames == null || frames.size() < 2 || playing) {
			return;
		}
		playing = true;
		showFrame();
	}

	public void stopAnimation() {
		playing = false;
		removeCallbacks(next);
	}

	private void showFrame() {
		GifFrame frame = frames.get(index);
		setImageBitmap(frame.getBitmap());
		postDelayed(next, Math.max(frame.getDelay(), 20));
	}

	public void setSelfOtherOrNoEffect(int side) {
		if (side == 1) {
			setColorFilter(Color.argb(24, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else if (side == 0) {
			setColorFilter(Color.argb(12, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}
}
