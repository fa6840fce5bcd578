package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;

/**
 * Plain stand-in for the security SDK's manager (the SDK is not rebuilt): this device has no
 * dynamic data encryption component, so ColumnCrypto stores its columns as plain text.
 */
public class SecurityGuardManager {

	private static SecurityGuardManager instance;

	public static synchronized SecurityGuardManager getInstance(Context context) {
		if (instance == null) {
			instance = new SecurityGuardManager();
		}
		return instance;
	}

	public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
		return null;
	}
}
