/*
 * Computes on-screen pixel sizes for captcha images from the system display density. getFitRect
 * and getThumbRect replace a non-positive input size with the default, then pass it to fitSize
 * with the density-scaled minimum width and either the maximum or the preview height as the cap.
 * Default sides are snapped to the nearest entry of SIZE_STEPS, and quality values to the nearest
 * of QUALITY_STEPS.
 */
package com.alibaba.mobileim.channel.captcha;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.alibaba.mobileim.channel.service.ImageSizeProvider;

public class CaptchaSizer implements ImageSizeProvider {
	/**
	 * Pixels per density-independent unit; every size getter multiplies its base value by this, so
	 * a base of 100 at density 2 gives 200.
	 */
	private float density;

	public CaptchaSizer(Context ctx) {
		// Read from system-wide metrics, so the result does not depend on the passed context.
		density = Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
	public Rect getDefaultRect() {
		return new Rect(0, 0, getDefaultWidth(), getDefaultHeight());
	}

	@Override
	public Rect getFitRect(Rect rect) {
		int width = rect.width();
		int height = rect.height();
		// Only right and bottom are overwritten below, so the returned rect always starts at 0,0.
		Rect r = new Rect(0, 0, width, height);
		
		if(width <= 0 || height <= 0){
			width = getDefaultWidth();
			height = getDefaultHeight();
		}
		
		int []fitSize = fitSize(width, height, getMinWidth(), getMaxHeight());
		r.right = fitSize[0];
		r.bottom = fitSize[1];
		return r;
	}
	
	
	public Rect getThumbRect(Rect rect) {
		int width = rect.width();
		int height = rect.height();
		Rect r = new Rect(0, 0, width, height);
		
		if(width <= 0 || height <= 0){
			width = getDefaultWidth();
			height = getDefaultHeight();
		}
		
		// Same steps as getFitRect but capped at the preview height, so the longer side is at most
		// 100 * density.
		int []fitSize = fitSize(width, height, getMinWidth(), getPreviewHeight());
		r.right = fitSize[0];
		r.bottom = fitSize[1];
		return r;
	}
	
	// Scales the longer side down to maxHeight while keeping the shorter side at least minWidth;
	// landscape sizes are handled by swapping the sides.
	private int[] fitSize(int width, int height, int minWidth, int maxHeight){
		int []sizes = new int[2];
		if (width <= height) {
			if (height > maxHeight) {
				int scaledWidth = (int) (width / ((double) height / maxHeight));
				if (scaledWidth > minWidth) {
					sizes[0] = scaledWidth;
					sizes[1] = maxHeight;
				} else {
					sizes[0] = minWidth;
					int scaledHeight = (int) (height * ((double) minWidth / width));
					sizes[1] = (scaledHeight > maxHeight) ? maxHeight : scaledHeight;
				}
			} else if (width < minWidth) {
				int scaledHeight = (int) (height * ((double) minWidth / width));
				if (scaledHeight > maxHeight) {
					sizes[0] = minWidth;
					sizes[1] = maxHeight;
				} else {
					sizes[0] = minWidth;
					sizes[1] = scaledHeight;
				}
			} else {
				sizes[0] = width;
				sizes[1] = height;
			}
		} else {
			// Swapping the sides makes minWidth bound the shorter side and maxHeight the longer
			// one, then the result is swapped back.
			int[] sizesTmp = fitSize(height, width, minWidth, maxHeight);
			sizes[0] = sizesTmp[1];
			sizes[1] = sizesTmp[0];
		}
		return sizes;
	}

	public int getDefaultWidth() {
		int length = (int) (100 * density);
		return snapToSize(length);
	}

	public int getDefaultHeight() {
		int length = (int) (100 * density);
		return snapToSize(length);
	}

	public int getMaxWidth() {
		return (int) (200 * density);
	}

	public int getMaxHeight() {
		return (int) (200 * density);
	}
	
	public int getPreviewWidth() {
		return (int) (100 *density);
	}

	public int getPreviewHeight() {
		return (int) (100 * density);
	}
	
	public int getMinWidth(){
		return (int) (60 * density);
	}

	public int getMinHeight(){
		return (int) (60 * density);
	}

	/**
	 * Returns the closest step; the strict comparison keeps the earlier step on a tie, so 150
	 * snaps to 160 while 130, equally far from 100 and 160, yields 100.
	 */
	private int snapToSize(int size) {
		int minDiff = Math.abs(size - SIZE_STEPS[0]);
		int result = 0;

		for (int i = 1; i < SIZE_STEPS.length; ++i) {
			if (Math.abs(size - SIZE_STEPS[i]) < minDiff) {
				minDiff = Math.abs(size - SIZE_STEPS[i]);
				result = i;
			}
		}

		return SIZE_STEPS[result];
	}
	
	private int snapToQuality(int quality) {
		int minDiff = Math.abs(quality - QUALITY_STEPS[0]);
		int result = 0;

		for (int i = 1; i < QUALITY_STEPS.length; ++i) {
			if (Math.abs(quality - QUALITY_STEPS[i]) < minDiff) {
				minDiff = Math.abs(quality - QUALITY_STEPS[i]);
				result = i;
			}
		}

		return QUALITY_STEPS[result];
	}

	@Override
	public String getImageType() {
		return "jpg";
	}
	
	private static final int MAX_WIDTH = 200;
	private static final int MAX_HEIGHT = 200;
	
	private static final int DEFAULT_WIDTH = 100;
	private static final int DEFAULT_HEIGHT = 100;
	
	private static final int MIN_WIDTH = 60;
	private static final int MIN_HEIGHT = 60;
	
	private static final int PREVIEW_WIDTH = 100;
	private static final int PREVIEW_HEIGHT = 100;
	
	private static final int QUALITY_MIN_WIDTH = 80;
	private static final int QUALITY_MIN_HEIGHT = 80;
	
	private static int[] SIZE_STEPS = new int[]{72, 100, 160, 200, 300};
	private static int[] QUALITY_STEPS = new int[]{80, 90, 120};

	public int getThumbQuality() {
		// The density-scaled minimum width is raised to at least 80 before snapping, so density 1
		// gives 80 and density 2 gives 120.
		int length = getMinWidth();
		length = Math.max(length, QUALITY_MIN_WIDTH);
		return snapToQuality(length);
	}
	
	public int getQualityForHeight(){
		int length = getMinHeight();
		length = Math.max(length, QUALITY_MIN_HEIGHT);
		return snapToQuality(length);
	}
}
