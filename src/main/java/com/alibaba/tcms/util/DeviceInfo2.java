package com.alibaba.tcms.util;

import android.os.Build;

/**
 * Device facts written into every tracking line.
 */
public class DeviceInfo2 {

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
