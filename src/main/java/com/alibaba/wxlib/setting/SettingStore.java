/*
 * Stores typed settings (string, int, long, float) either in the app's SharedPreferences or in a
 * properties file named .tcms.jpg in the public Pictures directory, choosing by
 * SysUtil.getStorageType(). Getters go through readValue, which reads the file first when the
 * storage type is 2 and falls back to the preferences whenever that yields null. Setters go
 * through writeValue, which tries the file in the same mode, writes the preferences if the file
 * write does not succeed, and then calls SysUtil.setStorageType(3). The FromFile and ToFile
 * variants take the file path whatever the storage type. One static Properties object is shared by
 * file reads and writes and is loaded from disk again before each use.
 */
package com.alibaba.wxlib.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.wxlib.log.AndroidLogger;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.Properties;

public class SettingStore
{
    private static final String   PREFS_NAME                      = "tcms_setting_sp";
    private static final String   TAG                             = "a";
    /**
     * Created eagerly, so every caller of getInstance shares one object and the lock used by the
     * synchronized write methods.
     */
    private static final SettingStore INSTANCE                                         = new SettingStore();

    /**
     * These codes pick the branch in every read and write helper, and a code matching no branch
     * makes the readers return null.
     */
    private static final int TYPE_STRING                      = 0;
    private static final int TYPE_INT                         = 1;
    private static final int TYPE_LONG                        = 2;
    private static final int TYPE_FLOAT                       = 3;

    /**
     * Properties.load merges into existing entries, so keys loaded earlier stay in memory even if
     * the file later lacks them, until a failed load resets this to null.
     */
    private static Properties properties        = null;

    private SettingStore()
    {
    }

    public static SettingStore getInstance()
    {
        return INSTANCE;
    }

    public Long getLong(Context context, String key, long defaultV)
    {
        // readFromPrefs already returns the boxed default for an absent key, so this check only
        // guards the cast against a null result.
        Object obj = readValue(context, TYPE_LONG, key, Long.valueOf(defaultV));
        if (obj == null)
            return Long.valueOf(defaultV);

        return (Long) obj;
    }
    public Float getFloat(Context context, String key, Float defaultV)
    {
        // defaultV must be non-null whenever the preferences are consulted, because readFromPrefs
        // calls floatValue() on it.
        Object obj = readValue(context, TYPE_FLOAT, key, defaultV);
        if (obj == null)
            return defaultV;

        return (Float) obj;
    }

    public int getInt(Context context, String key, int defaultV)
    {
        Object obj = readValue(context, TYPE_INT, key, Integer.valueOf(defaultV));
        if (obj == null)
            return defaultV;

        return ((Integer) obj).intValue();
    }

    public String getString(Context context, String key, String defaultV)
    {
        Object obj = readValue(context, TYPE_STRING, key, defaultV);
        if (obj == null) {
            return defaultV;
        }

        return (String) obj;
    }


    public String getStringFromFile(Context context, String key, String defaultV)
    {
        // Passing true forces the file-first path, with the preferences still used when the file
        // gives null.
        Object obj = readValueWithSource(context, TYPE_STRING, key, defaultV, true);
        if (obj == null) {
            return defaultV;
        }

        return (String) obj;
    }

    private Object readFromPrefs(Context context, int type, String key, Object defaultV)
    {
        // Mode 0 is Context.MODE_PRIVATE, and the same file name is used by writeToPrefs.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        Object result = null;
        if (type == TYPE_STRING)
        {
            result = sp.getString(key, (String) defaultV);
        }
        else if (type == TYPE_INT)
        {
            result = Integer.valueOf(sp.getInt(key, ((Integer) defaultV).intValue()));
        }
        else if (type == TYPE_LONG)
        {
            result = Long.valueOf(sp.getLong(key, ((Long) defaultV).longValue()));
        }
        else if (type == TYPE_FLOAT)
        {
            result = Float.valueOf(sp.getFloat(key, ((Float) defaultV).floatValue()));
        }
        return result;
    }

    /**
     * Reads Settings.System, where an absent numeric key throws SettingNotFoundException, which is
     * swallowed so the result stays null.
     */
    private Object readFromSettings(Context context, int type, String key)
    {
        Object result = null;
        try
        {
            if (type == TYPE_STRING)
            {
                result = Settings.System.getString(context.getContentResolver(), key);
            }
            else if (type == TYPE_INT)
            {
                result = Integer.valueOf(Settings.System.getInt(context.getContentResolver(), key));
            }
            else if (type == TYPE_LONG)
            {
                result = Long.valueOf(Settings.System.getLong(context.getContentResolver(), key));
            }
            else if (type == TYPE_FLOAT)
            {
                result = Float.valueOf(Settings.System.getFloat(context.getContentResolver(), key));
            }
        }
        catch (Settings.SettingNotFoundException localSettingNotFoundException)
        {
        }
        return result;
    }

    private Object readFromFile(Context context, int type, String key, Object defaultV)
    {
        Object result = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, ".tcms.jpg");
            // mkdir creates only the last directory level and its result is ignored; the existence
            // check decides what happens next.
            dir.mkdir();
            // A missing file returns null, which makes readValueWithSource read the preferences
            // instead.
            if(!file.exists())
                return result;
            if(properties==null)
                properties = new Properties();
	        FileInputStream ins = null;
	        try {
		        ins = new FileInputStream(file);
		        properties.load(ins);
		        if(SysUtil.isDebuggable()) {
			        AndroidLogger.verbose(TAG,"get, list properties.");
			        for (Map.Entry<Object, Object> entry:properties.entrySet()) {
				        AndroidLogger.verbose(TAG,"key:" + entry.getKey() + " value:" + entry.getValue());
			        }
		        }
	        } catch (Exception e1) {
		        e1.printStackTrace();
		        // Dropping the object means the next access starts from an empty Properties rather
		        // than a partly loaded one.
		        properties = null;
		        return result;
	        } finally {
		        if (ins != null) {
			        try {
				        ins.close();
			        } catch (IOException e1) {
				        e1.printStackTrace();
				        // Returning from finally discards the loaded values, so a failed close
				        // also yields null.
				        return result;
			        }
		        }
	        }
	        // a missing or malformed value ends up in the outer catch and yields null
	        if (type == TYPE_STRING) {
		        return properties.getProperty(key);
	        } else if (type == TYPE_INT) {
		        // For example, count=abc in the file makes parseInt throw, so getInt returns the
		        // preferences value or its default.
		        return Integer.parseInt(properties.getProperty(key));
	        } else if (type == TYPE_LONG) {
		        return Long.parseLong(properties.getProperty(key));
	        } else if (type == TYPE_FLOAT) {
		        return Float.parseFloat(properties.getProperty(key));
	        }
        } catch (Throwable t) {

        }
        return result;
    }

    private Object readValue(Context context, int type, String key, Object defaultV) {
        // Only storage type 2 selects the file-first path, and any other value reads the
        // preferences alone.
        return readValueWithSource(context,type,key,defaultV, SysUtil.getStorageType()==2);
    }

    private Object readValueWithSource(Context context,int type,String key,Object defaultV, boolean isUserFile){
        Object result = null;
        if (isUserFile) {
            result = readFromFile(context,type,key,defaultV);
        }
        // The preferences are read when the file mode is off or when the file gave null, so an
        // absent key still ends with the caller's default.
        if (result == null || !isUserFile) {
            result = readFromPrefs(context,type,key,defaultV);
        }
        return result;
    }

    public void putLong(Context context, String key, long value)
    {
        writeValue(context, key, TYPE_LONG, Long.valueOf(value));
    }

    public void putString(Context context, String key, String value)
    {
        writeValue(context, key, TYPE_STRING, value);
    }

    public void putStringToFile(Context context, String key, String value) {
        writeValueWithSource(context,key,TYPE_STRING,value,true);
    }

    public void putInt(Context context, String key, int value)
    {
        writeValue(context, key, TYPE_INT, Integer.valueOf(value));
    }

    public void putFloat(Context context, String key, float value)
    {
        writeValue(context, key, TYPE_FLOAT, Float.valueOf(value));
    }

    private synchronized void writeValue(Context context, String key, int type, Object value)
    {
        // Being synchronized on the singleton keeps writes from this process in order, while
        // writeToFile's file lock covers other writers of the shared file.
        boolean isUserFile = SysUtil.getStorageType()==2;

        int result = writeValueWithSource(context,key,type,value,isUserFile);
        // file write failed, switch the storage type
        if(isUserFile && result!=2)
            SysUtil.setStorageType(3);
        return ;
    }

    /** Returns 2 when written to the file, 3 when written to the preferences, 0 otherwise. */
    private synchronized int writeValueWithSource(Context context, String key, int type, Object value,boolean isUserFile) {
        // Stays 0 when neither store succeeds, for example when the file is skipped and commit
        // fails.
        int result = 0;
        boolean writeFileSuccess = false;
        if (isUserFile && writeToFile(context, key, type, value)) {
            writeFileSuccess = true;
            result = 2;//file ok
        }
        // A successful file write leaves the preferences untouched; in file mode with the lock
        // busy, writeToFile returns false, the preferences are committed, and 3 is returned.
        if(!(isUserFile&&writeFileSuccess)) {
            if (writeToPrefs(context, key, type, value)) {
                result = 3;
            }
        }
        return  result;
    }

    private boolean writeToPrefs(Context context, String key, int type, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        if (type == TYPE_STRING)
        {
            editor.putString(key, (String) value);
        } else if (type == TYPE_INT)
        {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (type == TYPE_FLOAT)
        {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (type == TYPE_LONG)
        {
            editor.putLong(key, ((Long) value).longValue());
        }
        // commit writes synchronously and returns whether it succeeded, which decides between 3
        // and 0.
        return editor.commit();
    }

    /**
     * Loads the current file into the shared properties before changing one key, so the other keys
     * survive the full rewrite below.
     */
    private boolean writeToFile(Context context, String key, int type, Object value) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, ".tcms.jpg");
            dir.mkdir();
            if (properties == null)
                properties = new Properties();

            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
                if (SysUtil.isDebuggable()) {
                    AndroidLogger.verbose(TAG,"write, list properties.");
                    for (Map.Entry<Object, Object> entry:properties.entrySet()) {
                        AndroidLogger.verbose(TAG,"key:" + entry.getKey() + " value:" + entry.getValue());
                    }
                }
            } catch (Exception e) {
                // A failed load, such as the file not yet existing on the first write, is only
                // logged and the write goes on with what is in memory.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            if (type == TYPE_STRING) {
                properties.setProperty(key, (String) value);
            } else if (type == TYPE_INT) {
                // Numbers are stored as text, for example 1.5f as "1.5", and readFromFile parses
                // them back with parseInt, parseLong or parseFloat.
                properties.setProperty(key, String.valueOf(value));
            } else if (type == TYPE_FLOAT) {
                properties.setProperty(key, String.valueOf(value));
            } else if (type == TYPE_LONG) {
                properties.setProperty(key, String.valueOf(value));
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file, true);// if the file cannot be locked, do nothing and return false
                // tryLock returns null when another process holds the lock, and within this JVM an
                // overlapping lock throws, which the catch turns into false.
                FileLock lock = out.getChannel().tryLock();
                if (lock != null) {
                    // The stream was opened in append mode so the file keeps its content until the
                    // lock is held, and only then is it emptied and rewritten.
                    out.getChannel().truncate(0);
                    properties.store(out, "");
                    // If store throws, release is skipped, but closing the stream in finally
                    // closes the channel, which frees its locks.
                    lock.release();
                }else{
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            return true;
        }catch (Throwable t){}

        // Any Throwable, such as a storage access error, ends here, and writeValueWithSource then
        // falls back to the preferences.
        return false;
    }

    public static boolean canWriteSystemSettings() {
        boolean result = true;
	    // Settings.System.canWrite exists from API 23 on; below that this returns true without
	    // asking, and SysUtil.appContext must be set before the call.
	    if (Build.VERSION.SDK_INT >= 23) {
            result= Settings.System.canWrite(SysUtil.appContext);
	    }
        return result;
    }
}
