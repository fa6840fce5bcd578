/*
 * Pushes the camera's settings once for each intent it handles. The constructor builds an
 * AppConfig whose gateway comes from the "wifi_gateway" preference, falling back to a fixed
 * address. onHandleIntent sends applySetting and blocks its worker thread until either callback
 * counts down the latch, then releases CameraApi.
 */
package com.dramedor.auto.ui.device;

import android.app.IntentService;
import android.content.Intent;

import com.dramedor.auto.app.DvrApp;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class DvrInitService extends IntentService {

    static final String TAG = "jdoe";
    private AppConfig wifiClient;

    public DvrInitService() {
        // Name of the worker thread on which onHandleIntent runs.
        super("com.vallator.dvr.ui.device.DvrInitService");
        Logger.trace(this + " is constructed");
        // The gateway is read once per service instance, so a changed preference takes effect only
        // when the service is next created.
        String gateway = Preferences.getString(DvrApp.getInstance()
                .getApplicationContext(), "wifi_gateway", "203.0.113.1");
        wifiClient = new AppConfig(DvrApp.getInstance().getApplicationContext());
        wifiClient.setGateway(gateway);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.trace("begin onHandleIntent() in " + this);
			try {
				// A count of 1 is enough because exactly one of onError or onResponse ends the
				// request.
				final CountDownLatch done = new CountDownLatch(1);
				CameraApi.getInstance().applySetting(wifiClient, new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						done.countDown();
					}

					@Override
					public void onResponse(String response) {
						// The count-down sits in finally so that a failure while logging still
						// releases the waiting thread.
						try {
							Logger.debug(response.toString() + "-----setCameraTime");
						} finally {
							done.countDown();
						}
					}
				});
				// Waits until the settings request has completed before release.
				done.await();
				// Release runs only after the settings request ends; if the wait is interrupted,
				// the catch skips it.
				CameraApi.getInstance().release(this);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

        Logger.trace("end onHandleIntent() in " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.trace(this + " is destroy");
    }
}
