/*
 * Gathers app and device details into a PhoneData, and reads the camera count and firmware version
 * saved in preferences.
 */
package com.dramedor.auto.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.vallator.tdraccount.sdk.entity.PhoneData;

import dvr.vallator.com.ait_wifi_lib.util.Preferences;

public class PhoneInfoUtils {
	public static PhoneData getPhoneData(Context context) {
		PhoneData data = new PhoneData();
		PackageManager manager = context.getPackageManager();
		try {
			// Build.FINGERPRINT has the form brand/product/device:release/...; the OS version is
			// the text after ':' in the second segment, or else the third, e.g. "b/p/d:10/..."
			// gives 10. Any exception, such as too few segments, makes the method return null.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			data.setAppVersionNo(info.versionCode + "");
			data.setAppVersionName(info.versionName);

			String fingerprint = Build.FINGERPRINT;
			String[] array = fingerprint.split("/");
			data.setPhoneBrand(array[0]);
			data.setPhoneVersion(Build.MODEL);
			if (array[1].contains(":")) {
				data.setPhoneOSVersion(array[1].substring(array[1].indexOf(":") + 1));
			} else if (array[2].contains(":")) {
				data.setPhoneOSVersion(array[2].substring(array[2].indexOf(":") + 1));
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getCameraNum(Context context) {
		String productInfo = Preferences.getString(context, "product_id", "");
		LogUtils.logVerbose("this is getCameraNum---" + productInfo);
		int cameraNum=0;
		if (!TextUtils.isEmpty(productInfo)) {
			// The camera count is the single digit at index 1 of product_id, e.g. "A2xyz" gives 2;
			// an empty value gives 0 and a non-digit throws NumberFormatException.
			String camNum = productInfo.substring(1, 2);
			cameraNum = Integer.parseInt(camNum);
			LogUtils.logVerbose("this is getCameraNum---" + cameraNum);
		}
		return cameraNum;
	}

	public static String getFirmwareVersion(Context context) {
		// Returns an empty string when no firmware version has been stored.
		return Preferences.getString(context, "fw_version", "");
	}
}
