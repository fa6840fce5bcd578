/*
 * Adds nothing to AvatarLoader; the constructor hands the activity and callback to the parent
 * unchanged.
 */
package com.alibaba.mobileim.kit.avatar;

import android.app.Activity;

import com.alibaba.mobileim.kit.common.HeadLoadCallback;

public class AopViewParam extends AvatarLoader{

	public AopViewParam(Activity activity, HeadLoadCallback callback) {
		super(activity,callback);

	}

}
