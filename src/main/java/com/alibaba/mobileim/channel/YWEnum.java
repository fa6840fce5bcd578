package com.alibaba.mobileim.channel;

/**
 * Enumerations shared by the channel layer: the resolution an image is sent in and the one it is shown in.
 */
public class YWEnum {

	/**
	 * Resolution an image message is uploaded with: the big (compressed) image or the original file.
	 */
	public enum SendImageResolutionType {
		BIG_IMAGE, ORIGINAL_IMAGE
	}

	/**
	 * Resolution an image message is displayed with: thumbnail, big image or the original.
	 */
	public enum ShowImageResolutionType {
		THUMNAIL_IMAGE, BIG_IMAGE, ORIGINAL_IMAGE
	}
}
