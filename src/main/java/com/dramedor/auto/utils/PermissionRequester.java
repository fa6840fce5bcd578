/*
 * Runs a permission request in up to three steps. requestPermission grants at once below Android
 * 6.0 or when the permission is already held. Otherwise it finds or adds a headless ResultFragment
 * under one tag, and that fragment both sends the request and receives the answer. The callback
 * waits in the fragment and runs at most once. A denial calls nothing.
 */
package com.dramedor.auto.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for one runtime permission and runs the callback once it is granted. The answer is received
 * by a small fragment added to the activity, so the activity itself needs no result handler.
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onGranted();
    }

    private static final String TAG = "permission_requester";

    private final Activity activity;
    private final String permission;
    private final int requestCode;

    public PermissionRequester(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public void requestPermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Attaches the new fragment right away, because the fragment must be attached to the
            // activity before it can request permissions.
            fm.executePendingTransactions();
        }
        // A reused fragment takes the new callback and code, replacing any request still waiting.
        fragment.request(permission, requestCode, callback);
    }

    public static class ResultFragment extends Fragment {

        private PermissionCallback callback;
        private int requestCode;

        void request(String permission, int requestCode, PermissionCallback callback) {
            this.callback = callback;
            this.requestCode = requestCode;
            requestPermissions(new String[]{permission}, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            // Only the first result is checked, since each request asks for exactly one
            // permission.
            if (code == requestCode && callback != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionCallback granted = callback;
                // Cleared before the call, so a repeated result cannot run the callback twice.
                callback = null;
                granted.onGranted();
            }
        }
    }
}
