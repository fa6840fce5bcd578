package com.alibaba.mobileim.utility;

import android.content.Context;

import com.alibaba.mobileim.AppContext;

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

	public static int getStringId(String name) {
		return AppContext.getIdentifier("string", name);
	}

	public static int getDrawableId(String name) {
		return AppContext.getIdentifier("drawable", name);
	}

	public static int getLayoutId(String name) {
		return AppContext.getIdentifier("layout", name);
	}

	/** The colour value (not its id) of the kit's colour resource. */
	public static int getColor(String name) {
		return AppContext.getContext().getResources().getColor(AppContext.getIdentifier("color", name));
	}
}
