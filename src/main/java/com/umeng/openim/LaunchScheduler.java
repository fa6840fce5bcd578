/*
 * Reports app launches and registrations by posting JSON bodies built from a device header and the
 * device's utdid, running each send on a scheduled thread pool. One shared instance is created
 * through getInstance, and the constructor builds the header once before any send can use it.
 * trackAppLaunch2 saves the launch time and the server's launch and tag policies on an "ok" reply.
 * trackRegister2 adds a test-device sign read from external storage and marks the app registered
 * on an "ok" reply. Static flags drop a new request while one of the same kind is still queued or
 * running.
 */
package com.umeng.openim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.umeng.openim.common.Logger;
import com.umeng.openim.common.MetaDataReader;
import com.umeng.openim.common.DeviceInfoCollector;
import com.umeng.openim.common.util.HttpRequest;
import com.umeng.openim.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchScheduler
{
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String logTag = "com.umeng.openim.f";
	private static LaunchScheduler instance;
	/**
	 * Sized at construction as four threads per available processor, so 4 cores give 16 threads.
	 */
	private ScheduledThreadPoolExecutor executor;
	private Context context;
	/**
	 * Set when a launch task is scheduled and cleared in that task's finally block, so calls in
	 * between are dropped rather than queued.
	 */
	private static boolean appLaunchSending;
	private JSONObject deviceHeader;
	private static boolean registerSending;
	
	private LaunchScheduler(Context context)
	{
		// The application context is kept because this object lives as a static singleton, and
		// initHeader reads this field, so the assignment must come first.
		this.context = context.getApplicationContext();
		initHeader();
		this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors()*4);
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the context argument is
	 * ignored once the instance exists.
	 */
	public static synchronized LaunchScheduler getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new LaunchScheduler(context);
		}
		return instance;
	}

	public void trackAppLaunch2(long delay)
	{
		// Without a utdid nothing is scheduled and the flag is left untouched.
		if(!hasUtdid()) return;
		if(appLaunchSending)
		{
			Logger.debug(logTag, "trackAppLaunch already in queue, abort this request.");
			return;
		}
		Logger.debug(logTag, "trackAppLaunch start, set appLaunchSending flag");
		appLaunchSending = true;
		Runnable sendRequestTask = new Runnable()
		{
			@Override
			public void run() 
			{
				try 
				{
					JSONObject responseJSON = sendRequest2(buildRequestBody(), ApiUrls.APP_LAUNCH_URL); 
					if(responseJSON != null )
					{
						// A missing "success" key throws a JSONException, which is caught below,
						// so no launch time or policy is saved.
						String success = responseJSON.getString("success");
						boolean isSuccess = TextUtils.equals(success, "ok");
						if(isSuccess)
						{
							// The launch time is saved before the policies are read, so it is
							// recorded even if a policy key is missing and getInt throws.
							LaunchTimeStore.getInstance(context).saveLaunchTime(System.currentTimeMillis());
							int appstartPolicy = responseJSON.getInt("launch_policy");
							Logger.debug(logTag, "launch_policy:" + appstartPolicy);
							int tagPolicy =  responseJSON.getInt("tag_policy");
							Logger.debug(logTag, "tag_policy:" + tagPolicy);
							// Only positive policy values are stored; 0 or a negative value leaves
							// the stored policy unchanged.
							if(appstartPolicy > 0)
							{
								ConfigStore.getInstance(context).setLaunchPolicy(appstartPolicy);
							}
							if(tagPolicy > 0)
							{
								ConfigStore.getInstance(context).setTagPolicy(tagPolicy);
							}
						}
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
					Logger.debug(logTag, e.toString());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Logger.debug(logTag, e.toString());
				}
				finally
				{
					// Runs on success and on every caught exception, so a failed send never blocks
					// later launch reports.
					appLaunchSending = false;
				}
			}
		};
		Logger.debug(logTag, String.format("trackAppLaunch(delay=%d)", delay));
		executor.schedule(sendRequestTask, delay, TimeUnit.MILLISECONDS);
	}
	
	public void trackRegister2()
	{
		if(!hasUtdid()) return;
		if(registerSending)
		{
			Logger.debug(logTag, "sendRegisterLog already in queue, abort this request.");
			return;
		}
		Logger.debug(logTag, "trackRegisterLog start, set registerSending flag");
		registerSending = true;
		Runnable sendRequestTask = new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject body = buildRequestBody(); 
					/**
					 * 发送RegisterLog时，同时发送测试设备标识。
					 */
					String sign = readTestDeviceSign();
					if(!StringUtils.isEmpty(sign))
					{
						Logger.debug(logTag, "TestDevice sign =" + sign);
						// The "TD" key is added only when the config file yields a non-empty sign.
						body.put("TD",sign);
					}
					JSONObject responseJSON = sendRequest2(body, ApiUrls.REGISTER_URL);
					if(responseJSON != null)
					{
						String success = responseJSON.getString("success");
						boolean isSuccess = TextUtils.equals(success, "ok");
						if(isSuccess)
						{
							AppStartupHelper.setRegistered(context, true);
						}
					}
				} 
				catch (HttpRequest.HttpRequestException e)
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				finally
				{
					// Cleared on every outcome so a failed registration can be retried by the next
					// call.
					registerSending = false;
				}
			}
		};
		Logger.debug(logTag, String.format("trackRegister(delay=%d)", 0));
		executor.schedule(sendRequestTask, 0, TimeUnit.MILLISECONDS);
	}
	/**
	 * Sends the body's toString text and parses the whole reply as JSON, so a non-JSON reply
	 * throws JSONException to the caller.
	 */
	public static JSONObject sendRequest2(JSONObject body, String url) throws HttpRequest.HttpRequestException, JSONException, Exception 
	{
		final String  responseStr = HttpRequest.c(url)
				.H().r("application/json" )
				.i(body.toString())
				.b("UTF-8");
		Logger.debug(logTag, "sendRequest() url=" +  url + "\n request = " + body + "\n response = " + responseStr);
		return new JSONObject(responseStr);
	}

	/**
	 * 请求header统一初始化
	 */
	private void initHeader()
	{
		if(deviceHeader == null )
		{

			/**
			 * 初始化request的header
			 */
			DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector();
			// The device header is built only once per instance, so later changes to the key or
			// secret are not picked up.
			deviceInfoCollector.collectDeviceInfo(context, new String[0]);
			deviceInfoCollector.setAppKeyAndSecret(context, OpenImInitializer.getInstance(context).getUmengKey(), OpenImInitializer.getInstance(context).getAppSecret());
			deviceHeader = new JSONObject();
			try
			{
				// If writing fails, deviceHeader stays an empty JSONObject and is still sent in
				// every body.
				deviceInfoCollector.writeHeader(deviceHeader);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * 请求header
	 */
	public JSONObject getHeader()
	{
		return deviceHeader;
	}
	private boolean hasUtdid() 
	{
		String utdid = MetaDataReader.getUtdid(this.context);

		if (TextUtils.isEmpty(utdid)) 
		{
			Logger.info(logTag, "UTDID is empty");
			return false;
		}

		return true;
	}
	@SuppressLint("NewApi")
	private String readTestDeviceSign()
	{
		try
		{
			// The sign file is read only when external storage is mounted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				File sdcardPath = Environment.getExternalStorageDirectory();
				// For example, for package com.example.app this gives <external
				// storage>/data/com.example.app/.
				String path = sdcardPath.getPath() + "/data/"
						+ context.getPackageName() + "/";
				Logger.debug(logTag, "path=" + path);
				File file = new File(path, "umeng-message.config");
				if (!file.exists())
				{
					return null;
				}
				BufferedReader reader = null;
				try
				{
					reader = new BufferedReader(new FileReader(file));
					String nextLine = "";
					// The first line starting with "sign=" wins, so "sign=abc" returns "abc" and
					// "sign=" returns an empty string, which the caller skips.
					while ((nextLine = reader.readLine()) != null)
					{
						if (nextLine.startsWith("sign="))
						{
							return nextLine.substring("sign=".length());
						}

					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns null when storage is unmounted, the file or a sign line is missing, or reading
		// fails.
		return null;
	}


	private JSONObject buildRequestBody() throws JSONException
	{
		// Both id fields are filled from the same getUtdid call result.
		String deviceToken = MetaDataReader.getUtdid(context);
		String utdid = MetaDataReader.getUtdid(context);
		JSONObject body = new JSONObject();
		body.put("header", deviceHeader);
		body.put("utdid", utdid);
		body.put("device_token", deviceToken);
		return body;
	}
}
