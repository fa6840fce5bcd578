/*
 * Routes page-lifecycle, account and event reports to whichever of two analytics SDKs, UT
 * (com.ut.mini) or TBS, is present on the classpath. Each public method first calls detectSdks,
 * which looks up both classes once and caches the answers in static flags, and then picks an SDK.
 * The preferred SDK differs from method to method, and some methods also require particular
 * ChannelConfig app ids. Most calls into UT are wrapped so that a NoSuchMethodError is swallowed
 * rather than thrown to the caller.
 */
package com.alibaba.mobileim.channel.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.constant.Constants;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StatisticsWrapper{

	public static int trackMode;


	public static int eventLevel = 1;
	public static int logLevel = 2;
	private static boolean initChecked = false;

	private static boolean tbsAvailable = false;
	private static boolean utAvailable = false;

	private static final String TAG = "UTWrapper";

	/**
	 * Runs the lookups once per process; it is synchronized so that concurrent first callers see
	 * initChecked and both flags set together. Throwable is caught, so a missing class or a
	 * linkage error simply marks that SDK as unavailable.
	 */
	private static synchronized void detectSdks() {

		if (!initChecked) {

			try {
				Class.forName("com.ut.mini.UTAnalytics");
				utAvailable = true;
			} catch (Throwable e) {
				DiagnosticLog.info(TAG, "UTAnalytics not found e=" + e.getMessage());
				utAvailable = false;
			}
			try {
				Class.forName("com.taobao.statistic.TBS");
				tbsAvailable = true;
			} catch (Throwable e) {
				DiagnosticLog.info(TAG, "TBS not found e=" + e.getMessage());
				tbsAvailable = false;
			}
			initChecked = true;
		}
	}

	/**
	 * Prefers UT here and falls back to TBS only when UT is absent.
	 */
	public static void pageAppear2(Activity activity) {
		detectSdks();
		if(utAvailable) {
			try {
				UTPageHitHelper.getInstance().pageAppear(activity);
			} catch (NoSuchMethodError e) {
			}
		}else if(tbsAvailable){
			TBS.Page.enter(activity.getClass().getName());
		}
	}

	/**
	 * Unlike pageAppear2, prefers TBS and uses UT only when TBS is absent.
	 */
	public static void pageDisappear(Activity activity) {
		detectSdks();
		if(tbsAvailable){
			TBS.Page.leave(activity.getClass().getName());
		}else if(utAvailable) {
			try {
				UTPageHitHelper.getInstance().pageDisAppear(activity);
			} catch (NoSuchMethodError e) {
			}
		}
	}


	public static void pageCreate(Activity activity) {
		detectSdks();
		if(tbsAvailable){
			TBS.Page.create(activity.getClass().getName());
		}
	}

	public static void pageDestroy(Activity activity) {
		detectSdks();
		// Requires app id 2, 3 or 8 in addition to TBS being present.
		if(tbsAvailable && (ChannelConfig.appId==2|| ChannelConfig.appId==3|| ChannelConfig.appId==8)){
			TBS.Page.destroy(activity.getClass().getName());
		}
	}


	public static boolean accountEnabled = true;
	
	public static void updateUserAccount2(String userId, String userNick) {
		detectSdks();
		if(utAvailable) {
			// Runs only when accountEnabled is true and the app id equals the UT app id constant;
			// UT receives the nick first and the id second.
			if(accountEnabled && ChannelConfig.appId==Constants.ChannelConstants.utAppId){
				DiagnosticLog.debug(TAG, "updateUserAccount called userNick=" + userNick + " userId=" + userId);
				try {
					UTAnalytics.getInstance().updateUserAccount(userNick, userId);
				} catch (NoSuchMethodError e) {
				}
			}
		}
	}
	
	public static void commitEvent(int appVersion, String eventName, String ckMap) {
		detectSdks();
		if(tbsAvailable) {
			TBS.Ext.commitEvent(eventName, appVersion, null, ckMap);
		}else if (utAvailable) {
			// Without TBS, the event becomes a page property keyed by the decimal appVersion; for
			// example, 5 with ckMap "x" gives {"5"="x"}. eventName is not passed on this path.
			Map<String, String> properties = new HashMap<String, String>();
			properties.put(String.valueOf(appVersion), ckMap);
			try {
				UTPageHitHelper.getInstance().updatePageProperties(properties);
			} catch (NoSuchMethodError e) {
			}
		}
	}
	
	public static void commitEventWithProperties(int appVersion, String eventName,
			Map<String, String> properties) {
		detectSdks();
		if(tbsAvailable){
			TBS.Ext.commitEvent(appVersion, appVersion, null, properties);
		}else if(utAvailable) {
			try {
                UTPageHitHelper.getInstance().updatePageProperties(properties);
            } catch (NoSuchMethodError e) {
            }
		}
	}
	
	public static void commitDurationEvent(int appVersion, String eventName,
			long duration, Map<String, String> properties, String pageName) {
		detectSdks();
		if(utAvailable) {
			UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventName);
			builder.setDurationOnEvent(duration);
			builder.setEventPage(pageName);
			// properties must be non-null here, because its entry set is read directly; each entry
			// becomes a hit property.
			Set<Entry<String, String>> entrySet = properties.entrySet();
			Iterator<Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> next = iterator.next();
				builder.setProperty(next.getKey(), next.getValue());
			}
			try {
				UTAnalytics.getInstance().getTracker("openIM").send(builder.build());
			} catch (NoSuchMethodError e) {
			}
		}else if(tbsAvailable){
			TBS.Ext.commitEvent(pageName, appVersion, null, properties);
		}
	}
	
	public static void sendCustomHit(String eventName, int appVersion, boolean isNonsdk,
									String arg1, String arg2, String arg3, Map<String, String> args) {

		detectSdks();
		// sendHit reads the flags that detectSdks sets, so detection must run before it.
		sendHit(eventName,appVersion,false,arg1,arg2,arg3,args);
	}
	
	private static void sendHit(String eventId,int eventLabel, boolean isNonsdk,String arg1,String arg2,String arg3,Map<String, String> properties) {
		if (utAvailable) {

			// Copies into a new map, so on this path the added from and openIMVer entries leave
			// the caller's map untouched.
			Map<String, String> map = null;
			if (properties == null) {
				map = new HashMap<String, String>();
			} else {
				map = new HashMap<String, String>();
				map.putAll(properties);
			}
			if(ChannelConfig.appId!=2){
				map.put("from", "Wx");
				map.put("openIMVer", ChannelConfig.getSdkVersion());
			}
			try {
				UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(
						eventId,eventLabel, arg1,arg2, arg3, map);
				UTAnalytics.getInstance().getTracker("openIM").send(builder .build());
			} catch (Exception e) {
				DiagnosticLog.error(TAG,"ut send err=" + e.getMessage());
			}

		}
		else{
			// On the TBS path, the extras are written into the caller's map itself and then
			// flattened into key=value strings. For example, {a=1} with app id 3 grows to three
			// entries and gives a length-3 array such as a=1, from=Wx, openIMVer=<sdk version>, in
			// map order. Entries with empty keys are skipped and leave null slots at the end. An
			// empty map yields just from=Wx, or null for app id 2.
			String[] extra = null;
			if (properties != null && properties.size() > 0) {
				if(ChannelConfig.appId!=2){
					properties.put("from", "Wx");
					properties.put("openIMVer", ChannelConfig.getSdkVersion());
				}
				extra = new String[properties.size()];
				int index = 0;
				for (Entry<String, String> entry : properties.entrySet()) {
					if(!TextUtils.isEmpty(entry.getKey())){
						extra[index] = entry.getKey() + "=" + entry.getValue();
						index++;
					}
				}
			} else if (ChannelConfig.appId!=2) {
				extra = new String[] { "from=Wx" };
			}
			// If neither SDK was found, the built array is discarded and nothing is sent.
			if(tbsAvailable) {
                try {
                    TBS.Ext.commitEvent(eventId, eventLabel, arg1, arg2,arg3, extra);
                } catch (Exception e) {
                    DiagnosticLog.error(TAG,"TBS.Ext.commitEvent err=" + e.getMessage());
                }
            }
		}
	}

	public static void reportIgnored(int reason) {
	}
	
	private static long lastTime = 0;

    private static volatile long lastHttpCode = HttpURLConnection.HTTP_OK;

    private static Object lock = new Object();

	@Deprecated
	public static void setDebugEnabled(boolean isTest) {
    }
}
