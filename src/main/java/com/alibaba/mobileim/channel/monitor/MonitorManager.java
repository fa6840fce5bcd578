/*
 * Starts a one-off diagnostic run: it picks an output folder named by the current time, queues
 * collection tasks for phone info, connectivity checks, server checks, a logcat copy and network
 * stats, and then queues an upload step that packs the folder into a zip. It uses a single eager
 * instance. Every task is queued without a listener, so no progress callbacks fire, and
 * executeMonitor returns as soon as the worker thread starts.
 */
package com.alibaba.mobileim.channel.monitor;

import android.content.Context;
import android.os.Environment;

import com.alibaba.mobileim.channel.check.BaiduCheckTask;
import com.alibaba.mobileim.channel.check.LogcatCopyTask;
import com.alibaba.mobileim.channel.check.NetworkStatTask;
import com.alibaba.mobileim.channel.check.PhoneInfoTask;
import com.alibaba.mobileim.channel.check.ServerCheckTask;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.log.flow.processor.UploadProcessor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonitorManager {
	private static final String TAG = "a";
	/**
	 * Computed once when the class loads.
	 */
	private static final String MONITOR_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/wangxin/monitor/";
	private static MonitorManager INSTANCE = new MonitorManager();

	private MonitorManager() {
	}

	public static MonitorManager getInstance() {
		return INSTANCE;
	}

	public void executeMonitor(Context context, String deviceId, String accountId) {
		// Only context and deviceId are required; accountId is passed on to the server check as
		// given, even when null.
		if (context == null || deviceId == null) {
			DiagnosticLog.error(TAG, "executeMonitor method context:" + context + " accountId:" + deviceId);
			return;
		}

		// Second resolution, so two runs started in the same second get the same folder name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

		String state = Environment.getExternalStorageState();
		StringBuilder monitorDir = new StringBuilder();
		// Falls back to the app's internal files directory when external storage is not mounted.
		if (state == null || !state.equals(Environment.MEDIA_MOUNTED)) {
			final String fileDir = context.getFilesDir().getAbsolutePath();
			monitorDir.append(fileDir).append(timeStamp);
		} else {
			monitorDir.append(MONITOR_DIR).append(timeStamp);
		}

		//上传的压缩包路径
		StringBuilder diagFileBuilder = new StringBuilder(monitorDir.toString()).append("_").append(deviceId).append("_").append("wx_monitor").append(".zip");

		NetworkInfoProvider provider = new NetworkStateProvider(context);
		FlowTaskThread taskThread = FlowTaskThread.create();

		// Order matters: the tasks run one at a time in this order, so the upload runs last and
		// packs what the earlier ones wrote. A step that returns no result stops all later steps,
		// including the upload.
		taskThread.addTask(new PhoneInfoTask(context, monitorDir.toString(), deviceId), null);
		taskThread.addTask(new BaiduCheckTask(provider, monitorDir.toString()), null);
		taskThread.addTask(new ServerCheckTask(provider, deviceId, accountId, monitorDir.toString()), null);
		taskThread.addTask(new LogcatCopyTask(monitorDir.toString()), null);
		taskThread.addTask(new NetworkStatTask(provider,  monitorDir.toString()), null);
		taskThread.addTask(new UploadProcessor(diagFileBuilder.toString(), monitorDir.toString()), null);
		taskThread.startAsync();
    }
}
