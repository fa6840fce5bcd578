package com.dramedor.auto.utils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dramedor.auto.app.DvrApp;

/**
 * Asks the app's shared location client (DvrApp.locationClient) for a fix with address. The
 * listener stops the client on its first fix; a new request replaces the previous listener.
 */
public class LocationHelper {

    private static BDLocationListener currentListener;

    /**
     * Starts the client with address and GPS on and delivers the fix to the listener.
     */
    public static void startLocation(BDLocationListener listener) {
        LocationClient client = prepare(listener);
        client.start();
        client.requestLocation();
    }

    /**
     * A new fix: starts the client when it is stopped, else asks it for one more fix.
     */
    public static void requestLocation(BDLocationListener listener) {
        LocationClient client = prepare(listener);
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    private static synchronized LocationClient prepare(BDLocationListener listener) {
        DvrApp app = DvrApp.getInstance();
        if (app.locationClient == null) {
            app.locationClient = new LocationClient(app.getApplicationContext());
        }
        LocationClient client = app.locationClient;
        if (currentListener != null) {
            client.unRegisterLocationListener(currentListener);
        }
        currentListener = listener;
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst);
        client.setLocOption(option);
        return client;
    }
}
