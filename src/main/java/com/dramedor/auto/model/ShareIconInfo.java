/*
 * Pairs an int image resource with an info string; fields are package-private, and imgResource is
 * 0 until set.
 */
package com.dramedor.auto.model;

public class ShareIconInfo {
	int imgResource;
	String imgInfo;

	public int getImgResource() {
		return imgResource;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	public String getImgInfo() {
		return imgInfo;
	}

	public void setImgInfo(String imgInfo) {
		this.imgInfo = imgInfo;
	}

}
