package com.alibaba.mobileim.kit.chat;

import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.regex.Pattern;

/**
 * The message list's volley image loader (the kit's obfuscated volley loader {@code a.k}): the
 * requested size scaled by an image ratio (0: as asked), and pictures from a host given as an IP
 * address refused unless receiving them is on.
 */
public class ChatImageLoader extends ImageLoader {
	private static final Pattern IP_HOST = Pattern.compile("^[0-9.]+$|^\\[?[0-9a-fA-F:]+\\]?$");
	private boolean receiveIP = true;
	private float imageRatio;

	public ChatImageLoader(RequestQueue queue, ImageCache cache) {
		super(queue, cache);
	}

	public ChatImageLoader setReceiveIP(boolean receiveIP) {
		this.receiveIP = receiveIP;
		return this;
	}

	public ChatImageLoader setImageRatio(float imageRatio) {
		this.imageRatio = imageRatio;
		return this;
	}

	@Override
	public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight,
			ImageView.ScaleType scaleType) {
		String host = requestUrl == null ? null : Uri.parse(requestUrl).getHost();
		if (!receiveIP && host != null && IP_HOST.matcher(host).matches()) {
			listener.onErrorResponse(new VolleyError("picture from an IP host: " + requestUrl));
			return null;
		}
		if (imageRatio > 0) {
			maxWidth = (int) (maxWidth * imageRatio);
			maxHeight = (int) (maxHeight * imageRatio);
		}
		return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
	}
}
