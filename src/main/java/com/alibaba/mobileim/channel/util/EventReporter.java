/*
 * Forwards analytics events to the TBS statistics API, but only for certain ChannelConfig app ids.
 * Events can be randomly sampled, and one path can require the network to be reachable first. That
 * path probes an HTTP URL at most about once a minute and caches the response code in static
 * fields guarded by a shared lock, so later calls within the window reuse the cached code instead
 * of probing again.
 */
package com.alibaba.mobileim.channel.util;

import android.os.Looper;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.wxlib.thread.BackgroundExecutor;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.http.HttpProbe;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.net.HttpURLConnection;
import java.util.Random;

public class EventReporter {

	public static void reportEmpty(String param, String ckMap) {
	}

	/**
	 * Commits only when the app id is 2, 3 or 8; for any other id the call does nothing.
	 */
	public static void commitEvent(int appVersion, String param, String ckMap) {
		if(ChannelConfig.appId==2|| ChannelConfig.appId==3|| ChannelConfig.appId==8){
			TBS.Ext.commitEvent(param, appVersion, null, ckMap);
		}
	}
	
	public static void commitClick(String param, String ckMap, String... keysAndValues){
		if(ChannelConfig.appId==2|| ChannelConfig.appId==3|| ChannelConfig.appId==8){
			TBS.Adv.ctrlClicked(param, CT.Button, ckMap, keysAndValues);
		}
	}

	/**
	 * Only app id 2 reports. A rate outside (0, 1], such as 0 or 1.5, is treated as 1, so the
	 * event is always sent; a new Random is created on each call.
	 */
	public static void commitSampledEvent(int appVersion, String eventName, double samplingRate, String arg1, String arg2, String arg3, String... keysAndValues) {
	   if(ChannelConfig.getAppId() == 2 )
	   {
		   if (samplingRate <= 0 || samplingRate > 1)
		   {
			   samplingRate = 1;
		   }
		   if (samplingRate == 1)
		   {
			   TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
		   }
		   else
		   {
			   Random random = new Random();
			   // Keeps each event with a probability equal to the rate; e.g. 0.1 sends about one
			   // event in ten, 0.7 about seven in ten.
			   if (random.nextDouble() < samplingRate)
				   TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
		   }
	   }
	}

	/**
	 * With a rate below 1 the event is sampled and sent without any network check. At rate 1 with
	 * networkCheck set, nothing is sent when SysUtil reports the network unusable; otherwise the
	 * probe logic runs, moved onto BackgroundExecutor when called on the main looper thread so the
	 * blocking HTTP request does not run there.
	 */
	public static void commitEventWithNetworkCheck(final int appVersion, final String eventName,double samplingRate, boolean networkCheck, final String arg1, final String arg2, final String arg3, final String... keysAndValues) {
		if(ChannelConfig.getAppId() == 2 ) {
			if (samplingRate <= 0 || samplingRate > 1)
			{
				samplingRate = 1;
			}
			if (samplingRate != 1)
			{

				Random random = new Random();
				if (random.nextDouble() < samplingRate)
					TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
			}
			else
			{
				if(networkCheck)
				{

					if(SysUtil.isNetworkUsable())
					{
						long currentTid = Thread.currentThread().getId();
						long mainTid = Looper.getMainLooper().getThread().getId();
						if(currentTid == mainTid)
						{
							BackgroundExecutor.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									synchronized (lock)
									{
										// Probes only when more than 60000 ms have passed since
										// the last probe; because lastCheckTime starts at 0, the
										// first call always probes. Within the window the event is
										// sent only if the cached code is 200 and is otherwise
										// dropped.
										if(System.currentTimeMillis() - lastCheckTime > 1*60*1000)
										{
											HttpProbe httpProbe = new HttpProbe(System.getProperty("dramedor.im.probe.url", "https://www.taobao.com"));
											int httpCode = httpProbe.getResponseCode();
											if(httpCode == HttpURLConnection.HTTP_OK)
											{
												TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
											}
											else
											{
												// On a non-200 probe the event goes out with 65141
												// in place of appVersion, and appVersion is carried
												// in the only key-value pair, which replaces
												// keysAndValues.
												TBS.Ext.commitEvent(eventName, 65141, arg1, arg2, arg3,new String[]{"wxeventid="+appVersion});
											}
											lastHttpCode = httpCode;
											lastCheckTime = System.currentTimeMillis();
										}
										else
										{
											if(lastHttpCode == HttpURLConnection.HTTP_OK)
												TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
										}
									}

								}
							});
						}
						else
						{
							// The same logic as the background branch, run inline, so the calling
							// thread blocks for the duration of the probe.
							synchronized (lock)
							{
								if(System.currentTimeMillis() - lastCheckTime > 1*60*1000)
								{
									HttpProbe httpProbe = new HttpProbe(System.getProperty("dramedor.im.probe.url", "https://www.taobao.com"));
									int httpCode = httpProbe.getResponseCode();
									if(httpCode == HttpURLConnection.HTTP_OK)
									{
										TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3,keysAndValues );
									}
									else
									{
										TBS.Ext.commitEvent(eventName, 65141, arg1, arg2, arg3,new String[]{"wxeventid="+appVersion});
									}
									lastCheckTime = System.currentTimeMillis();
									lastHttpCode = httpCode;
								}
								else
								{
									if(lastHttpCode == HttpURLConnection.HTTP_OK)
										TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
								}
							}
						}


					}
				}
				else
				{
					TBS.Ext.commitEvent(eventName, appVersion, arg1, arg2, arg3, keysAndValues);
				}

			}
		}
	}
	private static long lastCheckTime;
    /**
     * Holds the latest probe result; it is read and written, together with lastCheckTime, only
     * inside synchronized(lock).
     */
    private static volatile long lastHttpCode = HttpURLConnection.HTTP_OK;
	private static Object lock = new Object();
}
