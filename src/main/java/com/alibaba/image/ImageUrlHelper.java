/*
 * Rewrites image URLs to select the variant shown for a requested resolution, decides from URL
 * markers whether a full-size download is needed, and checks whether a local path exists on disk.
 * getShowImageUrl treats http URLs in two ways: for URLs containing "taobaocdn" it splices a size
 * suffix after ".jpg", and for other URLs it sets a YWShowOriginal query flag. The methods share
 * no state.
 */
package com.alibaba.image;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;

import java.io.File;

public class ImageUrlHelper extends ImageMessageHelper{

	/**
	 * Returns null for any resolution type other than the three handled; for big and original
	 * types, a null or non-http URL is returned unchanged.
	 */
	public static String getShowImageUrl(
			YWEnum.ShowImageResolutionType resolutionType, String orignalUrl,
			String thumbnailUrl) {
		if (resolutionType == YWEnum.ShowImageResolutionType.BIG_IMAGE) {
			if (orignalUrl != null && orignalUrl.startsWith("http")
					&& !orignalUrl.contains("taobaocdn")
					&& orignalUrl.contains("YWOriginalImage")) {
				// An existing flag is flipped to 0 so that no second flag is appended.
				if(orignalUrl.contains("YWShowOriginal"))
				{
					return orignalUrl.replace("YWShowOriginal=1","YWShowOriginal=0");
				}else
				{
					StringBuilder sb = new StringBuilder(orignalUrl);
					if (!orignalUrl.contains("?")) {
						sb.append("?");
					} else {
						sb.append("&");
					}
					sb.append("YWShowOriginal=0");
					return sb.toString();
				}

			} else if (orignalUrl != null && orignalUrl.startsWith("http")
					&& orignalUrl.contains("taobaocdn")
					&& !orignalUrl.contains("_Q30g.jpg")) {
				if(orignalUrl.contains("?YWOriginalImage=1"))
				{
					StringBuilder sb = new StringBuilder(orignalUrl.replace("?YWOriginalImage=1","")
							.replace("?YWOriginalImage=0","")
							.replace(".jpg", ".jpg_Q30g.jpg?YWOriginalImage=1"));
					return sb.toString();
				}else if(orignalUrl.contains("?YWOriginalImage=0")){
					StringBuilder sb = new StringBuilder(orignalUrl.replace("?YWOriginalImage=1","")
							.replace("?YWOriginalImage=0","")
							.replace(".jpg", ".jpg_Q30g.jpg?YWOriginalImage=0"));
					return sb.toString();
				}else if(orignalUrl.contains("&YWOriginalImage=1"))
				{
					// With "&" the marker is appended at the end rather than after ".jpg", so any
					// other query parameters stay in place.
					StringBuilder sb = new StringBuilder(orignalUrl.replace("&YWOriginalImage=1","")
							.replace("&YWOriginalImage=0","")
							.replace(".jpg", ".jpg_Q30g.jpg")).append("&YWOriginalImage=1");
					return sb.toString();
				}else if(orignalUrl.contains("&YWOriginalImage=0")){
					StringBuilder sb = new StringBuilder(orignalUrl.replace("&YWOriginalImage=1","")
							.replace("&YWOriginalImage=0","")
							.replace(".jpg", ".jpg_Q30g.jpg")).append("&YWOriginalImage=0");
					return sb.toString();
				}
			}
			return orignalUrl;
		} else if (resolutionType == YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE) {
			return thumbnailUrl;
		} else if (resolutionType == YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE) {
			if (orignalUrl != null && orignalUrl.startsWith("http")
					&& !orignalUrl.contains("taobaocdn")
					&& orignalUrl.contains("YWOriginalImage=1")) {
				if(orignalUrl.contains("YWShowOriginal"))
				{
					return orignalUrl.replace("YWShowOriginal=0","YWShowOriginal=1");
				}else
				{
					StringBuilder sb = new StringBuilder(orignalUrl);
					sb.append("&YWShowOriginal=1");
					return sb.toString();
				}

			} else if (orignalUrl != null && orignalUrl.startsWith("http")
					&& orignalUrl.contains("taobaocdn")
					&& orignalUrl.contains("YWOriginalImage=1")) {
				if(orignalUrl.contains("?YWOriginalImage=1"))
				{
					// Any "_Q30g.jpg" added by the big-image branch is stripped before "_g.jpg" is
					// added, so a big-image URL converts to its original form.
					StringBuilder sb = new StringBuilder(orignalUrl.replace("_Q30g.jpg","")
							.replace("?YWOriginalImage=1","")
							.replace(".jpg", ".jpg_g.jpg?YWOriginalImage=1"));
					return sb.toString();
				}else
				{
					StringBuilder sb = new StringBuilder(orignalUrl.replace("_Q30g.jpg","")
							.replace(".jpg", ".jpg_g.jpg?YWOriginalImage=1"));
					return sb.toString();
				}

			}
			return orignalUrl;
		}
		return null;
	}

	/**
	 * 是否需要下载原始大小图片
	 */
	public static boolean needsOriginalImage(String orignalUrl) {
		if (orignalUrl == null) {
			return false;
		}
		if (orignalUrl.contains("YWShowOriginal=1")) {
			return true;
		}
		// A taobaocdn URL without any q50, q30 or q75 quality suffix, in either letter case,
		// counts as full size.
		if (orignalUrl.contains("taobaocdn")
				&& !orignalUrl.contains("_q50")
				&& !orignalUrl.contains("_Q50")
				&& !orignalUrl.contains("_q30")
				&& !orignalUrl.contains("_Q30")
				&& !orignalUrl.contains("_q75")
				&& !orignalUrl.contains("_Q75")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false for a null or empty path, and also when the check throws, because the
	 * exception is swallowed.
	 */
	public static boolean localFileExists(String localUri) {
		boolean exists = false;
		try {
			if (!TextUtils.isEmpty(localUri)) {
				File file = new File(localUri);
				exists = file.exists();
			}

		} catch (Exception e) {
		}
		return exists;
	}
	
}
