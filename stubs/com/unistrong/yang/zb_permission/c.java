package com.unistrong.yang.zb_permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the zb_permission runtime-permission helper, under the names the code calls:
 * c.a(activity).a(requestCode).a(permissions...).a(callback) asks for the permissions not yet
 * granted through ActivityCompat.requestPermissions (or answers at once when all are granted), and
 * the activity forwards its onRequestPermissionsResult to c.a(activity, code, permissions, results),
 * which calls the callback: a(code) when every permission was granted, b(code) otherwise.
 */
public class c {
    /** Callback: a(requestCode) granted, b(requestCode) denied. */
    public interface a {
        void a(int requestCode);

        void b(int requestCode);
    }

    private static final SparseArray<a> pending = new SparseArray<>();

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private c(Activity activity) {
        this.activity = activity;
    }

    public static c a(Activity activity) {
        return new c(activity);
    }

    public c a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public c a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Sets the callback and makes the request. */
    public void a(a callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.a(requestCode);
            }
            return;
        }
        synchronized (pending) {
            pending.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void a(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        a callback;
        synchronized (pending) {
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.a(requestCode);
        } else {
            callback.b(requestCode);
        }
    }
}
