/*
 * Runs the version checks and acts on their answers. Each check sends its request through
 * SystemImpl with a Callback that carries the manual flag, and onSuccess compares the answer with
 * what the phone or camera has now. The held Context serves toasts, the dialog and the download.
 * The dialog is shown only when that context is an Activity that is not finishing.
 */
package com.dramedor.auto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.CheckDvrFirmwareRsp;
import com.dramedor.auto.net.response.CheckVersionsRsp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import okhttp3.Call;

/**
 * Version checks through SystemImpl: the app's version against checkVersions.do, the camera's
 * firmware against checkDvrFirmware.do. A newer app is offered in a dialog that opens its download
 * address. A newer firmware is downloaded into APP_ROOT_DIR, where DeviceActivity finds it (badge)
 * and DvrSettingActivity uploads it to the camera. With manual set (a tap on the version screen) the
 * user is also told when nothing is newer or the check failed.
 */
public class AppInitializer {

    private final Context context;

    public AppInitializer(Context context) {
        this.context = context;
    }

    /**
     * At start: the app check, and the firmware check once a camera has reported its firmware.
     */
    public void init(boolean manual) {
        checkAppUpdate(manual);
        if (!TextUtils.isEmpty(PhoneInfoUtils.getFirmwareVersion(context))) {
            checkDvrUpdate(manual);
        }
    }

    public void checkAppUpdate(final boolean manual) {
        // The installed build number. The server's versionsNo must be strictly greater, so an
        // equal or lower number counts as latest.
        final int versionCode = SystemUtils.getVersionCode(context);
        SystemImpl.getInstance().checkVersions(context, context.getPackageName(), versionCode, new Callback(manual) {
            @Override
            public void onSuccess(Object result) {
                CheckVersionsRsp rsp = (CheckVersionsRsp) result;
                // An update is offered only when it has a download URL. With 12 installed, a
                // server answer of 13 with a URL shows the dialog; 13 without a URL falls to the
                // latest-version toast on a manual check.
                if (rsp != null && rsp.getVersionsNo() > versionCode && !TextUtils.isEmpty(rsp.getUrl())) {
                    showAppUpdate(rsp);
                } else if (manual) {
                    toast(R.string.utils_version_latest);
                }
            }
        });
    }

    public void checkDvrUpdate(final boolean manual) {
        // product_info as the camera reports it: type:id:secret:brand:batch
        String[] info = Preferences.getString(context, "product_info", "").trim().split(":");
        // Any other field count sends empty strings for all four values. For example, an empty
        // preference splits into one empty string. The field at index 2 is never sent.
        final String productType = info.length == 5 ? info[0] : "";
        String productId = info.length == 5 ? info[1] : "";
        String productBrand = info.length == 5 ? info[3] : "";
        String productBatch = info.length == 5 ? info[4] : "";
        final String fwVersion = PhoneInfoUtils.getFirmwareVersion(context);
        if (TextUtils.isEmpty(fwVersion)) {
            if (manual) {
                toast(R.string.utils_dvr_unknown);
            }
            return;
        }
        SystemImpl.getInstance().checkDvrFirmware(context, productType, productId, fwVersion, productBrand,
                productBatch, "", "", new Callback(manual) {
                    @Override
                    public void onSuccess(Object result) {
                        CheckDvrFirmwareRsp rsp = (CheckDvrFirmwareRsp) result;
                        // The firmware counts as new when its version string differs at all from
                        // the camera's, not only when it is greater. An answer with the same
                        // string means latest.
                        if (rsp != null && !TextUtils.isEmpty(rsp.getUrl())
                                && !TextUtils.isEmpty(rsp.getDvrVersion()) && !fwVersion.equals(rsp.getDvrVersion())) {
                            downloadFirmware(rsp, manual);
                        } else if (manual) {
                            toast(R.string.utils_version_latest);
                        }
                    }
                });
    }

    private void showAppUpdate(final CheckVersionsRsp rsp) {
        // The offer is dropped silently when the context is not an Activity or that activity is
        // finishing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.utils_version_new, rsp.getVersionsName()))
                .setMessage(rsp.getContent())
                .setPositiveButton(R.string.utils_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rsp.getUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starting the viewer can throw when no app handles the URL; the user then
                        // gets the failure toast.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            toast(R.string.utils_check_failed);
                        }
                    }
                })
                .setNegativeButton(R.string.utils_later, null)
                .show();
    }

    private void downloadFirmware(CheckDvrFirmwareRsp rsp, final boolean manual) {
        String name = rsp.getFileName();
        // Without a file name from the server, the last URL segment is used. A URL ending in
        // /fw/V2.1.bin saves as V2.1.bin in APP_ROOT_DIR.
        if (TextUtils.isEmpty(name)) {
            name = Uri.parse(rsp.getUrl()).getLastPathSegment();
        }
        OkHttpUtils.get().url(rsp.getUrl()).build().execute(new FileCallBack(AppConstants.APP_ROOT_DIR, name) {
            @Override
            public void onError(Call call, Exception e) {
                // Download errors are shown only on a manual check; at start they pass silently.
                if (manual) {
                    toast(R.string.utils_check_failed);
                }
            }

            @Override
            public void onResponse(Object response) {
                // This toast is not gated on manual, so a download from the automatic check at
                // start also announces itself.
                if (response instanceof File && ((File) response).isFile()) {
                    toast(R.string.utils_dvr_downloaded);
                }
            }
        });
    }

    private void toast(int resId) {
        ToastUtils.showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Failure handling shared by both checks. Failures and network errors toast only when manual,
     * onBefore and onAfter do nothing, and each check supplies only onSuccess.
     */
    private abstract class Callback implements HttpCallback {
        private final boolean manual;

        Callback(boolean manual) {
            this.manual = manual;
        }

        @Override
        public void onBefore() {
        }

        @Override
        public void onAfter() {
        }

        @Override
        public void onFailure(Object message, Object code) {
            if (manual) {
                toast(R.string.utils_check_failed);
            }
        }

        @Override
        public void onNetWorkError() {
            if (manual) {
                toast(R.string.utils_check_failed);
            }
        }
    }
}
