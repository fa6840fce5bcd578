/*
 * Thin static wrapper over ReportClient: each upload looks up the channel with getChannel and
 * passes it along with uid and kind, either blocking and returning the client's string or through
 * a callback.
 */
package com.report.helper;

import android.content.Context;

public class ReportHelper {
	public static String getChannel(Context context) {
		return com.reportsdk.core.util.ChannelUtils.getChannel(context);
	}
	
	public static String upload(String uid, String kind, Context context) {
		return com.reportsdk.core.client.ReportClient.getInstance(context).upload(uid, kind, getChannel(context));
	}
	
	public static void uploadAsync(String uid, String kind, Context context, UploadCallback callback) {
		com.reportsdk.core.client.ReportClient.getInstance(context).uploadAsync(uid, kind, getChannel(context), callback);
	}

}
