package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. There is no positioning service behind it:
 * the fix comes from the system properties dramedor.location.lat, dramedor.location.lon,
 * dramedor.location.addr and dramedor.location.city, and is delivered on the main thread to the
 * registered listeners after start() and requestLocation(), then every scan span (>= 1000 ms) while
 * started.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = currentFix();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    /** Returns 0 when a fix was requested, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(deliver);
        handler.post(deliver);
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    /** The fix the setting describes. */
    public static BDLocation currentFix() {
        double lat = Double.parseDouble(System.getProperty("dramedor.location.lat", "39.9042"));
        double lon = Double.parseDouble(System.getProperty("dramedor.location.lon", "116.4074"));
        String addr = System.getProperty("dramedor.location.addr", "Beijing");
        String city = System.getProperty("dramedor.location.city", "Beijing");
        return new BDLocation(lat, lon, 30f, addr, city);
    }
}
