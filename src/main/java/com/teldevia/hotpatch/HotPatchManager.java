/*
 * Fetches a patch description from a server through a pluggable HttpRequester, then keeps,
 * downloads or removes a locally stored patch package and loads it through PatchLoader. The
 * default SharedPreferences hold the shared state: the saved package path, the main version it was
 * stored for, its patch version, the outcome of the last load, and the expected md5 stored under
 * the package path itself as key. Local loading must pass a platform support check, that last-load
 * flag and a main-version match. loadLocalOrFetch and fetchIfUpdateDue run their work on a new
 * thread, and UpdatePolicy, when set, decides whether a fetch is due and is told when one took
 * effect.
 */
package com.teldevia.hotpatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.teldevia.android.dexposed.XposedBridge;
import com.teldevia.fileio.FileWriter;
import com.teldevia.fileio.PackageValidator;
import com.teldevia.guard.patch.PatchLoadResult;
import com.teldevia.guard.patch.PatchLoader;
import com.teldevia.guard.support.PatchSupportChecker;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class HotPatchManager {
    public static final String TAG = "HotPatchPackageManager";
    public static final String KEY_PACKAGE_PATH = "im_package_path";
    public static final String KEY_MAIN_VERSION = "im_package_main_version";
    public static final String KEY_PATCH_VERSION = "im_package_patch_version";
    public static final String KEY_USE_SUPPORT = "openim_use_support";
    public static final String KEY_WX_GROUP = "wx_openim_group";

    /**
     * Shared instance handed out by getInstance.
     */
    public static HotPatchManager INSTANCE = new HotPatchManager();
    /**
     * Must be set before any server fetch; without it fetchPatchInfo always yields null.
     */
    private HttpRequester requester;
    /**
     * Optional; when null, fetchIfUpdateDue does nothing and no update is recorded.
     */
    private UpdatePolicy updatePolicy;

    public void setUpdatePolicy(UpdatePolicy policy) {
        this.updatePolicy = policy;
    }

    public static HotPatchManager getInstance() {
        return INSTANCE;
    }

    public void setRequester(HttpRequester httpRequester) {
        this.requester = httpRequester;
    }

    /**
     * Returns null when no requester is set, the response is null or empty, or the parser reports
     * any result other than 0.
     */
    public PatchInfo fetchPatchInfo(String patchUrl, Map<String, String> params) {
        byte[] bytes = null;

        if (requester != null) {
            bytes = requester.fetch(patchUrl, params);
        }

        if (bytes != null && bytes.length > 0) {
            PatchConfigParser parser = new PatchConfigParser();
            int result = parser.parse(bytes);
            if (result == 0) {
                return parser.getPatchInfo();
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Blocking: it performs network fetches, file writes and patch loading on the calling thread,
     * so callers in this class invoke it from a new thread.
     */
    public void applyServerPatch(final Context context, String hotfixinfoUri, Map<String, String> params,
                                 final String thisMainVersion) {
        PatchInfo patchInfo = fetchPatchInfo(hotfixinfoUri, params);
        if (patchInfo == null) {
            Log.i(TAG, "fetch url:" + hotfixinfoUri + " is empty! pls check!");
        } else {

            // 0: keep the local patch, 1: download a new patch, 2: remove the installed patch
            switch (patchInfo.retCode) {
                case 0:
                    startLocalPatchAsync(context, thisMainVersion);
                    if (updatePolicy != null) {
                        updatePolicy.recordUpdate();
                    }
                    break;

                case 1:
                    final String apkUrl = patchInfo.url;
                    Log.i(TAG, "begin download apk:" + apkUrl);

                    // Downloads the package with the same requester used for the description,
                    // sending no parameters.
                    byte[] data = requester.fetch(apkUrl, null);

                    if (data != null && data.length > 0) {
                        // The name comes from the current time in milliseconds, so each download
                        // gets a new file in the app's internal files directory, e.g.
                        // 1700000000000.apk.
                        String fileName = String.valueOf(System.currentTimeMillis()) + ".apk";
                        String rootPath = context.getFilesDir().getAbsolutePath();
                        FileWriter.writeFile(rootPath, fileName, data);
                        String filePath = rootPath + File.separator + fileName;
                        Log.d(TAG, "onDownloadFinsh+" + filePath);
                        String md5 = patchInfo.md5;

                        // The md5 from the server description is passed to the validator together
                        // with the written file; a rejected download is deleted and nothing is
                        // saved.
                        if (PackageValidator.isValid(context, filePath, md5)) {
                            Log.i(TAG, "download and valid package:" + filePath + " is success!");
                            boolean status = loadPatch(context, filePath);
                            if (status) {
                                Log.i(TAG, "delete old file");
                                // This runs before the new path is written to prefs, so
                                // getSavedPatchPath still returns the previous package and only
                                // that one is removed; the old file is deleted only if the new one
                                // loaded.
                                deleteCurrentPatch(context);
                            }

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(KEY_PACKAGE_PATH, filePath);
                            editor.putString(KEY_MAIN_VERSION, thisMainVersion);
                            editor.putInt(KEY_PATCH_VERSION, patchInfo.patchVersion);
                            editor.putBoolean(KEY_USE_SUPPORT, status);
                            // Stores the expected md5 under the file path as key, which
                            // getValidPatchPath reads back to recheck the package on later starts.
                            editor.putString(filePath, md5);
                            editor.commit();

                            if (updatePolicy != null) {
                                updatePolicy.recordUpdate();
                            }
                        } else {
                            Log.i(TAG, "package valid fails for apk:" + filePath + " delete file");
                            deletePatchFile(context, filePath);
                        }
                    }
                    break;

                case 2:
                    XposedBridge.a();
                    deleteCurrentPatch(context);
                    if (updatePolicy != null) {
                        updatePolicy.recordUpdate();
                    }
                    break;

                // Any unrecognised code falls back to the local patch and, unlike cases 0 to 2,
                // records no update.
                default:
                    startLocalPatchAsync(context, thisMainVersion);
                    break;
            }
        }
    }

    /**
     * Returns the saved path only if the validator accepts it with the md5 stored for it;
     * otherwise returns null.
     */
    private String getValidPatchPath(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String patchPath = getSavedPatchPath(context);
        String vaildNewPatch = prefs.getString(patchPath, "");

        if (!PackageValidator.isValid(context, patchPath, vaildNewPatch)) {
            patchPath = null;
        }
        return patchPath;
    }

    private void deleteCurrentPatch(Context context) {
        String patchPath = getSavedPatchPath(context);
        deletePatchFile(context, patchPath);
    }

    /**
     * Null or empty paths are ignored, and only an existing regular file is deleted.
     */
    private void deletePatchFile(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            File oldPatchFile = new File(path);
            if (oldPatchFile.isFile() && oldPatchFile.exists()) {
                oldPatchFile.delete();
                Log.d(TAG, "deleteHotPatchFile " + path);
            }
        }
    }

    /**
     * Runs startLocalPatch inline on a background thread but hands it to a new thread when called
     * on the main thread, keeping the load work off the UI thread.
     */
    private void startLocalPatchAsync(final Context context, final String thisMainVersion) {

        Looper mainLooper = Looper.getMainLooper();
        Thread meThread = Thread.currentThread();

        if (mainLooper.getThread() == meThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startLocalPatch(context, thisMainVersion);
                }
            }).start();
        } else {
            startLocalPatch(context, thisMainVersion);
        }
    }

    /**
     * Returns true only when every gate passes and PatchLoader reports success.
     */
    private boolean startLocalPatch(Context context, String thisMainVersion) {
        Log.d(TAG, "startLocalHotPatch!");
        if (!PatchSupportChecker.isSupported(context)) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Despite its name this holds the result of the last load and defaults to true when
        // nothing is stored; after a failed load it is false and later starts skip loading.
        boolean disableHotFix = prefs.getBoolean(KEY_USE_SUPPORT, true);
        if (!disableHotFix) {
            XposedBridge.a();
            return false;
        }

        String cachedHotFixMainVersion = prefs.getString(KEY_MAIN_VERSION, "");
        // A patch saved for another main version, e.g. saved under 1.0 while running 1.1, is
        // deleted instead of loaded.
        if (!thisMainVersion.equals(cachedHotFixMainVersion)) {
            deleteCurrentPatch(context);
            return false;
        }

        String path = getValidPatchPath(context);
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "not find LocalHotPatch!");
            return false;
        }

        boolean status = loadPatch(context, path);


        // Records the outcome so that a failed load blocks the next local attempt through the
        // check above.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_USE_SUPPORT, status);
        editor.commit();

        return status;

    }

    private String getSavedPatchPath(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_PACKAGE_PATH, "");
    }

    /**
     * Loads the package at patchPath and reports PatchLoader's success flag; on failure it only
     * logs the loader's error.
     */
    public boolean loadPatch(Context context, String patchPath) {
        Log.d(TAG, "loadPatch+" + patchPath);
        XposedBridge.a();
        PatchLoadResult result = PatchLoader.load(context, patchPath, null);
        if (result.isSuccess()) {
            Log.d(TAG, "patch success!");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int patchversion = prefs.getInt(KEY_PATCH_VERSION, 0);
            String mainVersion = prefs.getString(KEY_MAIN_VERSION, "");


            Properties extInfo = new Properties();
            extInfo.setProperty("mainVersion", mainVersion);
            extInfo.setProperty("patchVersion", String.valueOf(patchversion));
            extInfo.setProperty("time", String.valueOf(System.currentTimeMillis()));
        } else {
            Log.d(TAG, "patch error is " + result.getError());
        }
        return result.isSuccess();
    }

    /**
     * Tries the saved patch first on a new thread and asks the server only when the local load
     * does not succeed.
     */
    public void loadLocalOrFetch(final Context context, final String patchUrl,
                                 final Map<String, String> params, final String thisMainVersion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!startLocalPatch(context, thisMainVersion)) {
                    applyServerPatch(context, patchUrl, params, thisMainVersion);
                }
            }
        }).start();
    }

    public void fetchIfUpdateDue(final Context context, final String patchUrl,
                                 final Map<String, String> params, final String thisMainVersion) {

        // The server is contacted only when a policy is set and it reports an update as due; the
        // call itself returns at once.
        if (updatePolicy != null && updatePolicy.shouldUpdate()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyServerPatch(context, patchUrl, params, thisMainVersion);
                }
            }).start();
        }
    }
}
