package com.alibaba.mobileim.utility;

import android.content.Context;

/**
 * Looks up the kit's resources (aliwx_*) by type and name in the host app's package, so the kit
 * does not need the app's R class. A name that does not exist gives 0.
 */
public class ResourceUtil {

	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResourceId(Context context, String type, String name) {
		return getIdentifier(context, type, name);
	}
}
