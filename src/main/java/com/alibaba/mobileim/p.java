package com.alibaba.mobileim;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.mobileim.channel.ChannelConfig;

/**
 * Entry of the IM kit: initialises it for the hosting application.
 */
public class p {

	private static final Map<String, w> kits = new HashMap<String, w>();

	/**
	 * Initialises the kit: the application context (of the channel and AppContext), the app key,
	 * and the app's version. The caller has set SysUtil's context already.
	 */
	public static void a(Application application, String appKey) {
		ChannelConfig.setContext(application);
		ChannelConfig.setAppKey(appKey);
		try {
			ChannelConfig.setVersion(application.getPackageManager()
					.getPackageInfo(application.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			ChannelConfig.setVersion(null);
		}
		if (com.alibaba.image.AppConfig.hotpatchEnabled) {
			startHotPatch(application, appKey);
		}
		if (com.alibaba.mobileim.channel.util.ChannelUtil.isXpushEnabled()) {
			startPush(application);
		}
	}

	/**
	 * The kit's push channel: starts its service (process ":TcmsService"); the client id that the
	 * service broadcasts (com.alibaba.tcms.TCMSRECEIVER, xpush_type CLIENTID_UPDATE) is kept, in the
	 * app's process, as ChannelConfig.xpushClientId, which the login reports to the IM server.
	 */
	private static void startPush(Application application) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.alibaba.tcms.CLIENTID_UPDATE".equals(intent.getStringExtra("xpush_type"))) {
					ChannelConfig.xpushClientId = intent.getStringExtra("xpush_data");
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.alibaba.tcms.TCMSRECEIVER");
		if (Build.VERSION.SDK_INT >= 33) {
			// from the app's own processes only
			application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			application.registerReceiver(receiver, filter);
		}
		application.startService(new Intent(application, com.alibaba.tcms.service.TCMSService.class));
	}

	/** Patch-info URL setting; the code names none. */
	public static final String HOTPATCH_URL_PROPERTY = "dramedor.im.hotpatch.url";

	/**
	 * The kit's hot patch, off the main thread: once a day since the patch server (GET of the
	 * setting's URL with appkey and version) last answered, asks it (fetchIfUpdateDue: keep and
	 * load, download a newer, or remove the kept patch); otherwise loads the patch kept for this
	 * version, else asks the server for one.
	 */
	private static void startHotPatch(Application application, String appKey) {
		com.teldevia.hotpatch.HotPatchManager manager = com.teldevia.hotpatch.HotPatchManager.getInstance();
		manager.setRequester(new com.teldevia.hotpatch.HttpRequester() {
			@Override
			public byte[] fetch(String url, Map<String, String> params) {
				return com.alibaba.mobileim.channel.ChannelClient.getInstance().httpGet(url, params);
			}
		});
		com.teldevia.hotpatch.UpdateTimeRecorder policy = new com.teldevia.hotpatch.UpdateTimeRecorder(application, 24L * 3600 * 1000);
		manager.setUpdatePolicy(policy);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appKey);
		params.put("version", String.valueOf(ChannelConfig.getVersion()));
		String url = System.getProperty(HOTPATCH_URL_PROPERTY, "http://hotpatch.im.chat.example/patchinfo");
		if (policy.shouldUpdate()) {
			manager.fetchIfUpdateDue(application, url, params, String.valueOf(ChannelConfig.getVersion()));
		} else {
			manager.loadLocalOrFetch(application, url, params, String.valueOf(ChannelConfig.getVersion()));
		}
	}

	/** The kit of one user of an app key: made on first use, then the same one. */
	public static synchronized Object b(String userId, String appKey) {
		String key = appKey + ":" + userId;
		w kit = kits.get(key);
		if (kit == null) {
			kit = new w(new UserSession(userId, appKey));
			kits.put(key, kit);
		}
		return kit;
	}
}
