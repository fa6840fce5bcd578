package com.alibaba.tcms.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.tcms.PushController;
import com.alibaba.tcms.TcmsCore;
import com.alibaba.tcms.TcmsScheduler;
import com.alibaba.tcms.command.BindAccountCommandHandler;
import com.alibaba.tcms.command.BindCommandHandler;
import com.alibaba.tcms.command.CleanCacheCommandHandler;
import com.alibaba.tcms.command.ClientIdHandler;
import com.alibaba.tcms.command.DeviceIdCommandHandler;
import com.alibaba.tcms.command.ExitProcessCommandHandler;
import com.alibaba.tcms.command.QueryCommandHandler;
import com.alibaba.tcms.command.RegisterCommandHandler;
import com.alibaba.tcms.command.ServerTimeCommandHandler;
import com.alibaba.tcms.command.SetLogLevelCommandHandler;
import com.alibaba.tcms.command.StatusCommandHandler;
import com.alibaba.tcms.command.UnbindAccountCommandHandler;
import com.alibaba.tcms.heartbeat.HeartFrequencyManager;
import com.alibaba.tcms.tracking.LogFileScheduler;
import com.alibaba.tcms.tracking.LogManager;
import com.alibaba.wxlib.util.SysUtil;

/**
 * The push service (TCMS), declared in the app's manifest in the process ":TcmsService"
 * (ManifestChecker). While it runs it keeps the connection to the push server (TcmsCore) with its
 * heartbeat (TcmsScheduler), runs the server's commands with the twelve command handlers, under
 * the command names registered here, and zips and uploads the tracking logs on LogFileScheduler's
 * alarms.
 */
public class TCMSService extends Service {

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	/** The same as getAppContext. */
	public static Context getContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		SysUtil.setAppContext(appContext);
		ServiceManager.getInstance().start();
		LogManager.init(appContext);
		HeartFrequencyManager.initialize(appContext);

		TcmsCore core = TcmsCore.getInstance();
		core.registerHandler(appContext, "register", new RegisterCommandHandler(appContext));
		core.registerHandler(appContext, "bind", new BindCommandHandler(appContext));
		core.registerHandler(appContext, "bindAccount", new BindAccountCommandHandler(appContext));
		core.registerHandler(appContext, "unbindAccount", new UnbindAccountCommandHandler(appContext));
		core.registerHandler(appContext, "setTag", new ClientIdHandler(appContext));
		core.registerHandler(appContext, "query", new QueryCommandHandler());
		core.registerHandler(appContext, "status", new StatusCommandHandler());
		core.registerHandler(appContext, "deviceId", new DeviceIdCommandHandler());
		core.registerHandler(appContext, "serverTime", new ServerTimeCommandHandler());
		core.registerHandler(appContext, "setLogLevel", new SetLogLevelCommandHandler());
		core.registerHandler(appContext, "cleanCache", new CleanCacheCommandHandler());
		core.registerHandler(appContext, "exitProcess", new ExitProcessCommandHandler());

		TcmsScheduler.create(ServiceManager.getInstance().getHandler());
		LogFileScheduler.getInstance(appContext).schedule();
	}

	/** Connects to the push server (on the worker) unless connected, and starts the heartbeat. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushController.getInstance().setMode(1);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushController.getInstance().stop();
		LogFileScheduler.getInstance(appContext).cancel();
		ServiceManager.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
