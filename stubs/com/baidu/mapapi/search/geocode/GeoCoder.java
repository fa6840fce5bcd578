package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCoder. There is no geocoding service behind it: it answers
 * from the location setting (system properties dramedor.location.lat, dramedor.location.lon,
 * dramedor.location.addr, as LocationClient uses them). A reverse lookup names the setting's address
 * for the given point; a forward lookup gives the setting's point for the city and address asked.
 * Results arrive on the main thread; a missing point or an empty address gives RESULT_NOT_FOUND.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        String addr = System.getProperty("dramedor.location.addr", "Beijing");
        if (option.location == null || TextUtils.isEmpty(addr)) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = option.location;
            result.address = addr;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final GeoCodeResult result = new GeoCodeResult();
        if (TextUtils.isEmpty(option.address) && TextUtils.isEmpty(option.city)) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            double lat = Double.parseDouble(System.getProperty("dramedor.location.lat", "39.9042"));
            double lon = Double.parseDouble(System.getProperty("dramedor.location.lon", "116.4074"));
            result.location = new LatLng(lat, lon);
            result.address = (option.city == null ? "" : option.city) + (option.address == null ? "" : option.address);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
