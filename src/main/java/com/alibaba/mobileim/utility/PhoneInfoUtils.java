/*
 * Supplies a 15-character device ID and subscriber ID, each read once from the telephony service
 * and then served from shared preferences. When the system value is missing or empty, a time,
 * model and random based ID is generated instead. Values are stripped of spaces and left-padded
 * with zeros before they are saved, so later calls return the saved form.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.wxlib.util.SharedPrefsCompat;

import java.util.Random;

public class PhoneInfoUtils {
	private static final String PREF_NAME = "PhoneInfo";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_IMSI = "imsi";

	/**
	 * Builds a 15-character ID from the last five digits of the current millis, six characters of
	 * the space-free model padded with '0', and four hex digits.
	 */
	private static String generateFallbackId() {
		/*
		 * 取当前时间的最后5位，设备型号的前6位（不足补0），
		 * 随机数十六进制的前4位，共15位。
		 */
		StringBuffer imei = new StringBuffer();
		long current = System.currentTimeMillis();
		String currentTimeString = Long.toString(current);
		imei.append(currentTimeString.substring(currentTimeString.length() - 5));
		StringBuffer phoneModel = new StringBuffer();
		phoneModel.append(Build.MODEL.replaceAll(" ", ""));
		while (phoneModel.length() < 6) {
			phoneModel.append('0');
		}
		imei.append(phoneModel.substring(0, 6));

		Random r = new Random(current);
		long random = 0;
		// Re-drawing until the value is at least 4096 rejects negatives and small values, so its
		// hex form has at least four digits for substring(0, 4).
		while (random < 4096) {
			random = r.nextLong();
		}
		String randString = Long.toHexString(random);
		imei.append(randString.substring(0, 4));
		return imei.toString();
	}

	/**
	 * A stored non-empty value is returned at once; otherwise it is read, filled in, normalised
	 * and saved before returning.
	 */
	public static String getImei(Context ctx) {
		String imei = PreferenceUtils.getPrefs(ctx, KEY_IMEI).getString(KEY_IMEI,	null);
		if (imei == null || imei.length() == 0) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imei = tm.getDeviceId();
			} catch (SecurityException ex) {
				if (ChannelConfig.debug) {
					// In debug builds a missing permission fails loudly; in release it is logged
					// and the fallback ID is used.
					throw ex;
				} else {
					LogUtil.error(PREF_NAME, ex);
				}
			}
			if (imei == null || imei.length() == 0) {
				imei = generateFallbackId();
			}
			// 去掉空格并在前面补0到15位
			imei = imei.replaceAll(" ", "").trim();
			// Padding only lengthens: "12345" becomes "000000000012345", while a longer value is
			// kept whole.
			while (imei.length() < 15) {
				imei = "0" + imei;
			}
			SharedPreferences.Editor editor = PreferenceUtils.getPrefs(ctx, KEY_IMEI).edit();
			editor.putString(KEY_IMEI, imei);
			SharedPrefsCompat.applyOrCommit(editor);
		}
		return imei.trim();
	}

	/**
	 * Same flow as getImei for the subscriber ID, stored under its own key in the same preferences
	 * as the device ID.
	 */
	static String getImsi(Context ctx) {
		String imsi = PreferenceUtils.getPrefs(ctx, KEY_IMEI).getString(KEY_IMSI, null);
		if(imsi == null || imsi.length() == 0){
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imsi = tm.getSubscriberId();
			} catch (SecurityException ex) {
				if (ChannelConfig.debug) {
					throw ex;
				} else {
					LogUtil.error(PREF_NAME, ex);
				}
			}
			if (imsi == null || imsi.length() == 0) {		
				imsi = generateFallbackId();
			}
			imsi = imsi.replaceAll(" ", "").trim();
			while (imsi.length() < 15) {
				imsi = "0" + imsi;
			}		
			SharedPreferences.Editor editor = PreferenceUtils.getPrefs(ctx, KEY_IMEI).edit();
			editor.putString(KEY_IMSI, imsi);
			SharedPrefsCompat.applyOrCommit(editor);		
		}
		return imsi;
	}
}
