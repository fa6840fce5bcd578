/*
 * Holds the data for an ad carousel: a list of ADInfo items and the
 * ImageCycleView.ImageCycleCallback that receives its events. Setters store the given references
 * directly, so callers share the same list.
 */
package com.dramedor.auto.model;

import com.dramedor.auto.ui.widget.ImageCycleView;

import java.util.ArrayList;

public class Header {
	private ArrayList<ADInfo> mADList; // 广告图集合数据
	private ImageCycleView.ImageCycleCallback mAdCycleViewListener; // 回调监听

	public ArrayList<ADInfo> getADList() {
		return mADList;
	}

	public void setADList(ArrayList<ADInfo> mADList) {
		this.mADList = mADList;
	}

	public ImageCycleView.ImageCycleCallback getAdCycleViewListener() {
		return mAdCycleViewListener;
	}

	public void setAdCycleViewListener(
			ImageCycleView.ImageCycleCallback adCycleViewListener) {
		mAdCycleViewListener = adCycleViewListener;
	}

}
