/*
 * A volley NetworkImageView with one switch: while disabled, layout passes skip the parent's
 * handling, so the view does not start loading its URL.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The kit's network image view (volley's NetworkImageView); setEnable(false) stops it from
 * loading its URL.
 */
public class WXNetworkImageView extends NetworkImageView {
	private boolean enable = true;

	public WXNetworkImageView(Context context) {
		super(context);
	}

	public WXNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WXNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Volley's NetworkImageView starts its image request from onLayout, so skipping super here
		// while disabled leaves the current bitmap untouched.
		if (enable) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}
}
