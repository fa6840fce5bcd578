/*
 * Static helpers for an Android app, most of which read the shared appContext that callers must
 * set through setAppContext before use, since several methods dereference it without a null check.
 * Some results are cached in static fields after the first lookup: the process name, the
 * debuggable flag, the storage type and a generated channel id. The cached values are reused for
 * the rest of the process unless a setter overwrites them. The storage type, loaded from default
 * shared preferences, decides whether getChannelId hands out a fixed id or a random per-process
 * one. Three reflection helpers call static methods by class and method name, each with its own
 * error policy.
 */
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.wxlib.log.AndroidLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SysUtil {

	public static String tagPrefix = "";
	public static String userIdPrefix = "";

	public static final String TAG = "SysUtil";

    /**
     * Tcms存储方式是内存还是SDCard，默认是内存（cache）
     */
    private static int storageType = -1;
    public static final int STORAGE_TYPE_CACHE = 2;
    public static final int STORAGE_TYPE_SDCARD = 3;
	
	private static String processName;
	
	/**
	 * 应用的 Context，可通过 setAppContext 自定义设置
	 */
	public static Context appContext;
	/**
	 * Chosen by resolveDirMode according to the storage flag; both stay 0 until their setters run.
	 */
	public static int cacheDirMode;
	public static int sdcardDirMode;
	/**
	 * -1 means not yet queried, 0 means not debuggable or the lookup failed, 1 means debuggable.
	 */
	private static int debuggableFlag = -1;
	
    /**
     * Filled lazily by getChannelId and then kept for the life of the process.
     */
    private static String channelId;
    
    /**
     * Must run before isNetworkUsable, getStorageType, getStorageDir, isDebuggable,
     * isServiceRunning and hasActivityFor, which use appContext without checking it for null.
     */
    public static void setAppContext(Context context){
        appContext = context;
    }
    public static Context getAppContext() {
        return appContext;
    }
    
    public static void setCacheDirMode(int mode) {
        cacheDirMode = mode;
    }

    public static void setSdcardDirMode(int mode) {
        sdcardDirMode = mode;
    }
    /**
     * True only when the top running task belongs to this package and the screen reports on. An
     * unknown screen state counts as on, so the result then rests on the task check alone.
     */
    public static boolean isAppForeground() {
        if(appContext==null){
            return false;
        }
        int isScreenOn = isScreenOn();
        if (isTopActivity(appContext) && isScreenOn == 1) {
            return true;
        }

        return false;
    }

    private static boolean isTopActivity(Context context) {
        if(context==null){
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Asking for one task returns at most the topmost task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                .getRunningTasks(1);
        if (runningTaskInfos == null) {
            return false;
        }

        if (!runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo top = runningTaskInfos.get(0);
            // Compares the package of the task's top activity with this app's own package.
            if (top.topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    //return 1打开，0关闭
    public static int isScreenOn() {
        // With no context the screen is reported as on rather than off.
        if (appContext == null) {
            return 1;
        }
        int iReturn = 1;
        try {
            // The method is looked up by reflection, and any failure, such as a missing method or
            // a null service, falls back to 1, so callers read "on" when the state cannot be
            // found.
            Method pManagerIsScreenOnMethod = PowerManager.class
                    .getMethod("isScreenOn");

            iReturn = (Boolean) pManagerIsScreenOnMethod.invoke((PowerManager) appContext
                    .getSystemService(Context.POWER_SERVICE)) ? 1 : 0;
        } catch (Exception e) {
            iReturn = 1;
        }
        return iReturn;
    }

    /**
     * 按存储标志取目录模式：标志含 SDCard 位（1）时用 sdcardDirMode，否则用 cacheDirMode。
     * */
    public static final int resolveDirMode(int storeSysFlag) {
        // Only bit 0 is tested. Example: flag 3 (binary 11) has the bit set and gives
        // sdcardDirMode, while flag 2 (binary 10) gives cacheDirMode.
        if ((storeSysFlag & 1) == 1) {
            return sdcardDirMode;
        }
        return cacheDirMode;
    }

    /**
     * 获取锁屏状态
     * @param context
     *      ApplicationContext，当前应用所在的上下文信息
     * @return
     *      <li>true：表示当前手机处于锁屏状态<p>
     *      <li>false：表示当前手机未处于锁屏状态
     */
    public final static boolean isScreenLocked(Context context) {
        // Uses the passed context, not appContext; true when the keyguard is restricting input.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }
	
	/**
	 * 取得方法栈的字符形式，便于调试
	 * @param startIndex 从多少层开始(0是指stackTraceFrom自己，1是指调用stackTraceFrom这个method的当前函数)
	 * @param classFilter 遇到多少层是classFilter就取消后继信息
	 * @return
	 */
	public static String stackTraceFrom(int startIndex, String classFilter) {
		StackTraceElement[] stackTrace;
		try {
			// Throwing and catching captures the current call stack, in which index 0 is this
			// method. Example: startIndex 1 and classFilter "Foo" append frames from the caller
			// onward, each followed by two spaces, and stop at the first frame whose class name
			// contains "Foo". A startIndex past the stack length gives an empty string.
			throw new RuntimeException("yes");
		} catch (RuntimeException e) {
			stackTrace = e.getStackTrace();
		}
		
		if (stackTrace != null) {
			StringBuilder sb = new StringBuilder();
			for (int i=startIndex; i<stackTrace.length ; i++) {
				if (classFilter == null || !(stackTrace[i].getClassName().contains(classFilter))) {
					sb.append(stackTrace[i]);
					sb.append("  ");
				} else {
					break;
				}
			}
			return sb.toString();
		}
		
		return "";
	}
    
    /**
     * Reads the NUL-separated cmdline one byte at a time and stops at the first zero byte (read
     * returns 0) or at end of stream (-1), so only the process name is kept. ISO-8859-1 maps each
     * byte to exactly one char. Any error gives an empty string, and this result is not stored in
     * the processName cache.
     */
    private static String readProcessCmdline() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/" + android.os.Process.myPid() + "/cmdline"),"iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
	
	
    public static String getProcessName(Context context) {
        // The cache is set only when the running-process list contained this pid, so other
        // outcomes repeat the lookup on the next call.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
        if (list == null || list.isEmpty()) {	//取不到进程列表时改读 /proc/<pid>/cmdline
            return readProcessCmdline();
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                return processName;
            }
        }
        // Reached when no entry matches the pid; the cache is still null or empty here, so that
        // value is returned.
        return processName;
    }
	
	public static boolean isTcmsProcess(Context context) {
		String processName = getProcessName(context);
		// The name check looks for the ":TcmsService" suffix.
		if (processName.contains(":TcmsService"))
			return true;
		return false;
	}
	
	public static boolean isMainProcess(Context context) {
		String processName = getProcessName(context);
		// A process name without a colon is treated as the main one, since the names checked above
		// use a colon suffix.
		return !processName.contains(":");
	}
	
	public static boolean isServiceRunning(String clsName) {
		// Compares each running service's package name with clsName and also requires its hosting
		// process name to contain ":TcmsService". Integer.MAX_VALUE asks for every running
		// service.
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List infos = am.getRunningServices(Integer.MAX_VALUE);
			if (infos != null) {
				Iterator iterator = infos.iterator();
				while (iterator.hasNext()) {
					RunningServiceInfo info = (RunningServiceInfo) iterator.next();
					if (info.service.getPackageName().equals(clsName)
							&& info.process.contains(":TcmsService")) {
						return true;
					}
				}
			}
        }
		return false;
	}
	
  /**
   * 以 // 开头的地址补全为 http: 开头
   * @param url
   */
    public static String fixUrl(String url) {
        StringBuilder result;
        if(TextUtils.isEmpty(url)){
            return url;
        }
        AndroidLogger.debug("SysUtil", "url before:" + url);

        result = new StringBuilder();
        if (url.startsWith("//")) {
            result.append("http:").append(url);
        } else {
            result.append(url);
        }
        url = result.toString();
        AndroidLogger.debug("SysUtil", "url after:" + url);

        return url;
    }
	
    public static boolean isDebuggable() {
        // The flag is read once per process and then served from debuggableFlag.
        if (queryDebuggableFlag() == 1) {
            return true;
        }
        return false;
    }
	
    private static int queryDebuggableFlag() {
        if (debuggableFlag > -1) {
            return debuggableFlag;
        }
        // Set to 0 before the query, so a failed package lookup leaves 0 for the rest of the
        // process.
        debuggableFlag = 0;
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                debuggableFlag= 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggableFlag;
    }
    
    /**
     * Usable means an active, available network, except a mobile network whose extra info is
     * exactly "cmwap".
     */
    public static boolean isNetworkUsable() {
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                //判断是不是只能接入cmwap
                if (info.getTypeName() != null) {
                    if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (info.getExtraInfo() != null && info.getExtraInfo().equals("cmwap")) {
                            //说明现在使用的网络只能接入cmwap，所以对于iml的网络请求我们应该认为是不可用的。
                            return false;
                        }
                    }
                }

                return true;
            }
        }
        return false;
    }
    
    /**
     * 将异常连同堆栈写入日志，返回 writer 的内容（writer 未被写入）。
     * 
     * @param e
     * @return
     */
    public static String getStackString(Throwable e) {
        try {
            StringWriter writer = new StringWriter();//不需要手动调用flush
            PrintWriter printWriter = new PrintWriter(writer);
            // The exception is logged under tag "WxSdk" with its message. The method returns null
            // only if building the writers or the logging call throws.
            AndroidLogger.errorWithStack("WxSdk", e.getMessage(), e);
            return writer.toString();
        } catch (Throwable t) {
        }
        return null;
    }
    
    public static int getStorageType() {
        // A value below zero means not yet loaded. The preference holds a string, defaults to "2"
        // (cache), and parseInt throws NumberFormatException if the stored string is not numeric.
        if (storageType < 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            storageType = Integer.parseInt(preferences.getString("config_tcms_storage",
                        String.valueOf(STORAGE_TYPE_CACHE)));
        }
        return storageType;
    }

    public static boolean setStorageType(int type) {
        // The in-memory value changes before the commit, so getStorageType returns the new type
        // for the rest of the process even if commit returns false.
        storageType = type;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.edit().putString("config_tcms_storage", String.valueOf(storageType)).commit();
    }

    public static String getStorageDir() {
        String dir = null; 
        // External storage is used only when the app is debuggable and storage is mounted or not
        // removable; otherwise the app cache directory is used. mkdir creates only the last level
        // and its result is ignored, and the returned path always ends in "/".
        if (isDebuggable() && ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openim/";
        } else {
            dir = appContext.getCacheDir().getPath() + "/openim/";
        }

        File targetFile = new File(dir);
        if (!targetFile.exists()) {
            targetFile.mkdir();
        }

        return dir;
    }
    
    public static String getChannelId() {
        // Cache storage gives the fixed id. Any other type gives "#" plus 32 lowercase hex
        // characters, which is the 36-character UUID minus its four dashes, made once per process.
        if (SysUtil.getStorageType() == SysUtil.STORAGE_TYPE_CACHE) {
            return "#sdcardchannel";
        } else {
            if (null == channelId || TextUtils.isEmpty(channelId)) {
                channelId = "#" + UUID.randomUUID().toString().toLowerCase().replace("-", "");
            }

            return channelId;
        }
    }
    
    /**
     * Returns null for a missing class, a missing method, an access failure or an exception thrown
     * inside the method, and also when the method itself returns null or is void.
     * getDeclaredMethod finds only methods declared on that class, not inherited ones, and
     * setAccessible allows private ones to be called.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] argTypes,
            Object... args) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            AndroidLogger.error(TAG, className + " not found.");
            return null;
        }

        Object ret = null;
        try {
            Method method = clazz.getDeclaredMethod(methodName, argTypes);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }

            ret = method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * Any return value is discarded. Without setAccessible, a private target fails with
     * IllegalAccessException, which is printed rather than thrown.
     */
    public static void invokeStaticMethodQuietly(String className, String methodName,
            Class[] argTypes, Object... args) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            AndroidLogger.error(TAG, className + " not found.");
            return;
        }

        try {
            Method method = clazz.getDeclaredMethod(methodName, argTypes);
            method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * All four checked exceptions reach the caller. An exception thrown by the target method
     * arrives wrapped in InvocationTargetException.
     */
    public static void invokeStaticMethodThrowing(String className, String methodName,
            Class[] argTypes, Object... args) throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> clazz = null;
        clazz = Class.forName(className);

        Method method = clazz.getDeclaredMethod(methodName, argTypes);
        method.invoke(null, args);
    }
    
    /**
     * Returns null when ChannelUtil.md5 throws, after logging the exception with its stack.
     */
    public static String md5(String arg) {
        try {
            // The 16 digest bytes of the UTF-8 text, hex-encoded in lowercase: 32 characters.
            return ChannelUtil.md5(arg);
        } catch (Exception e) {
            AndroidLogger.errorWithStack(TAG, "inetMd5", e);
        }
        return null;
    }
	
    /**
     * 把一个long型的数值转换成参数16进制字符串的字符串
     * @param number
     * @return
     */
    public static String toHexString(long number){
    	// Negative values are printed as unsigned two's complement. Example: -1 gives
    	// "FFFFFFFFFFFFFFFF" and 255 gives "FF".
    	try {
    		return Long.toHexString(number).toUpperCase();
    	} catch (Exception e) {
    		return String.valueOf(number);
    	}
    }
    
    /**
     * True when at least one activity resolves the intent under the given flags; a null or empty
     * result gives false.
     */
    public static boolean hasActivityFor(Intent intent, int flags) {
    	PackageManager pm = appContext.getPackageManager();
    	List<ResolveInfo> infos = pm.queryIntentActivities(intent, flags);
    	if (infos != null && infos.size() > 0) return true;
    	return false;
    }
}
