/*
 * Stores and reads app settings as key-value pairs, mostly through one shared preferences file
 * opened once and kept in a static field, with a separate per-name cache for other files. Typed
 * save methods edit that file and hand the editor to SharedPrefsCompat.applyOrCommit, and typed
 * getters return a caller default or else zero, false or an empty string. First-login state
 * combines a preference flag with marker files on external storage: markFirstLoginDone clears the
 * flag and writes the markers, and isFirstLogin treats either marker as proof of an earlier login.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.wxlib.util.SharedPrefsCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class PreferenceUtils {

    public static final String KEY_REPLYBAR_SELECTED_SMILY_PAGE = "replybar_selected_smily_page";
    public static final String KEY_REPLYBAR_SELECTED_SMILY = "replybar_selected_smily";
    public static final String KEY_REPLYBAR_SELECTED_GIF_PAGE = "replybar_selected_gif_page";
    public static final String KEY_HAS_LOGIN_OUT = "hasLoginOut";
    public static final String KEY_ACCOUNT = "account";
    private static final String KEY_IS_FIRST_LOGIN = "isFirstLogin";
    private static final String KEY_UPDATE_CLIENT_INFO = "UpdateClientInfo";
    private static final String FIRST_LOGIN_MARKER_NAME = "firstLogin";
    private static final String KEY_TTID_TIME = "ttid_time";
    public static final String KEY_LOGIN_SUCCESS_ADDRESS = "login_success_address";
    public static final String KEY_LOGIN_UUID = "login_uuid";
    public static final String KEY_CONTACTS_SYNC_STATE = "contacts_sync_state";
    public static final String KEY_LAST_AUTO_SYNC_RECENT_CONTACT = "lastAutoSyncRecentContact";
    public static final String KEY_CURRENT_OPEN_GROUP = "current_open_group";
    public static boolean defaultEnabled = true;
    public static final String KEY_SHOW_TRIBE_MEMBER_NICK = "showTribeMemberNick"; //是否显示群成员昵称
    public static final String KEY_LAST_GET_ALL_SETTINGS_TIME = "lastGetAllSettingsTime";//上一次请求所有config的时间戳
    public static final String KEY_CUSTOM_SETTINGS_KEY_SET = "customSettingsKeySet";//从服务器获取config的KeySet

    /**
     * Maps a preferences file name to the instance opened for it, so later getPrefs calls with
     * that name skip getSharedPreferences.
     */
    private static final HashMap<String, SharedPreferences> prefsCache = new HashMap<String, SharedPreferences>();

    /**
     * Set on the first getDefaultPrefs call and reused afterwards; the context passed to later
     * calls is not consulted.
     */
    private static SharedPreferences defaultPrefs;

    /**
     * Opens the named file in private mode only on a cache miss, so the first context supplied for
     * a name decides the instance returned from then on.
     */
    static SharedPreferences getPrefs(Context context, String prefFileName) {
        if (prefsCache.get(prefFileName) != null)
            return prefsCache.get(prefFileName);
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        prefsCache.put(prefFileName, prefs);
        return prefs;
    }

    /**
     * Lazily opens the private file named ywPrefsTools, which backs every typed save and get
     * method in this class.
     */
    private static SharedPreferences getDefaultPrefs(Context context) {
        if (defaultPrefs != null) {
            return defaultPrefs;
        }
        defaultPrefs = context.getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
        return defaultPrefs;
    }


    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putLong(key, value);
        // Writes go through SharedPrefsCompat.applyOrCommit, so callers must not expect the value on disk
        // as soon as a save method returns.
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getDefaultPrefs(context).getLong(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean(key, value);
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getDefaultPrefs(context).getBoolean(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        // An empty key or a null value makes the call a no-op, so saveString cannot clear a key;
        // remove does that.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putString(key, value);
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static String getString(Context context, String key) {
        // Returns an empty string, not null, when the key is absent.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getDefaultPrefs(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.remove(key);
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putInt(key, value);
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getDefaultPrefs(context).getInt(key, defaultValue);
    }

    /**
     * Writes the flag first so the preference alone records the login, then adds marker files only
     * when external storage is mounted; failures there are printed and do not undo the flag.
     */
    static void markFirstLoginDone(Context context) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean(KEY_IS_FIRST_LOGIN, false);
        SharedPrefsCompat.applyOrCommit(editor);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                createFirstLoginMarkerFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates two marker files named firstLogin, one under MediaPaths.basePath and one under a
     * .sys folder at the external storage root, making parent directories as needed. Each is
     * created only if missing, and any exception is printed and swallowed.
     */
    private static void createFirstLoginMarkerFiles() {
        try {
            File markerFile = new File(MediaPaths.basePath, FIRST_LOGIN_MARKER_NAME);
            if (!markerFile.exists()) {
                File directory = new File(MediaPaths.basePath);
                if (!directory.exists())
                    directory.mkdirs();
                markerFile.createNewFile();
            }
            File publicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sys/" + FIRST_LOGIN_MARKER_NAME);
            if (!publicFile.exists()) {
                File publicMasrkerDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sys");
                if (!publicMasrkerDir.exists())
                    publicMasrkerDir.mkdirs();
                publicFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called from the main process, as AppInitializer.assertMainProcess checks; the flag
     * defaults to true when it was never written.
     */
    static boolean isFirstLogin(Context context) {
        AppInitializer.assertMainProcess();
        boolean result = getDefaultPrefs(context).getBoolean(KEY_IS_FIRST_LOGIN, true);
        // an existing marker file on external storage also counts as a previous login
        if (result && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File markerFile = new File(MediaPaths.basePath, FIRST_LOGIN_MARKER_NAME);
            File publicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sys/" + FIRST_LOGIN_MARKER_NAME);
            // For example, if the flag was never written but only the .sys marker exists, the
            // second check still turns the result to false.
            if (result) {
                if (markerFile.exists())
                    result = false;
                if (publicFile.exists())
                    result = false;
            }
        }
        // When this is not a first login, the markers are recreated so a deleted one is restored;
        // this also runs when storage is not mounted, and any exception there is printed and
        // swallowed.
        if (!result)
            createFirstLoginMarkerFiles();
        return result;
    }

    public static void saveUpdateClientInfo(Context context, String versionInfo) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putString(KEY_UPDATE_CLIENT_INFO, versionInfo);
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static String getUpdateClientInfo(Context context) {
        // Returns an empty string until saveUpdateClientInfo stores a value.
        return getDefaultPrefs(context).getString(KEY_UPDATE_CLIENT_INFO, "");
    }

    public static void saveStringSet(Context context, String key, Set<String> set){
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putStringSet(key, set);
        SharedPrefsCompat.applyOrCommit(editor);
    }

    public static Set<String> getStringSet(Context context, String key){

        // Returns null when the key was never saved, unlike the other getters, which fall back to
        // a default value.
        return getDefaultPrefs(context).getStringSet(key,null);
    }

}
