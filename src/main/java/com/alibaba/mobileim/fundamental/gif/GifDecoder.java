package com.alibaba.mobileim.fundamental.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated image into frames through the platform's Movie: the animation is sampled
 * every FRAME_MS; an image Movie cannot read gives no frames.
 */
public class GifDecoder {
	private static final int FRAME_MS = 100;
	private List<GifFrame> frames;

	public void read(InputStream in) {
		frames = null;
		Movie movie = Movie.decodeStream(in);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		frames = new ArrayList<GifFrame>();
		int duration = Math.max(movie.duration(), 1);
		for (int t = 0; t < duration; t += FRAME_MS) {
			Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(t);
			movie.draw(new Canvas(bitmap), 0, 0);
			frames.add(new GifFrame(bitmap, movie.duration() > 0 ? Math.min(FRAME_MS, duration - t) : 0));
		}
	}

	public List<GifFrame> getFrames() {
		return frames;
	}
}
