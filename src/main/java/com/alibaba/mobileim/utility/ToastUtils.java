/*
 * Shows toasts from any thread by posting them to a handler on the main looper. Requests are
 * dropped unless the context is an Application or an Activity that is not finishing. A shared
 * timestamp throttles the network-unavailable message so it appears at most once in three seconds.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Time the network-unavailable toast last appeared; read and written only inside runnables on
	 * the main thread, and 0 until the first one.
	 */
	private static long lastNetErrorToastTime;

	public static void showToast(final String content, final Context context){
		showToastWithDuration(content, context, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId, Context context){
		showToast(context.getString(resId), context);
	}
	
	private static void showToastWithDuration(final String content, final Context context, final int duration){
		// Any other context type, such as a Service, produces no toast and no error.
		if((context instanceof Activity && !((Activity)context).isFinishing()) 
				 || context instanceof Application){
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, content, duration).show();
				}
			});
		}
	}
	
	private static void showNetErrorToast(final int resId, final Context context, final int duration){
		if((context instanceof Activity && !((Activity)context).isFinishing()) 
				|| context instanceof Application){
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					// 网络不可用的提示在3秒内只显示一次
					if(ResourceUtil.getIdentifier(context, "string", "aliwx_net_null") == resId
							&& lastNetErrorToastTime != 0
							&& System.currentTimeMillis() - lastNetErrorToastTime <= 3000){
						return;
					}
					// Only the network-unavailable string updates the timestamp; other resource
					// IDs are always shown.
					if(ResourceUtil.getIdentifier(context, "string", "aliwx_net_null") == resId){
						lastNetErrorToastTime = System.currentTimeMillis();
					}
					Toast.makeText(context, resId, duration).show();
				}
			});
		}
	}

	public static void showNetErrorToast(int resId, Context context){
		showNetErrorToast(resId, context, Toast.LENGTH_SHORT);
	}

}
