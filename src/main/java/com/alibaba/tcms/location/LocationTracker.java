/*
 * Registers for platform location updates and forwards each fix to a Callback, either continuously
 * or only once when keepUpdating is false, in which case it removes itself after the first fix.
 * requestLocation builds a Criteria and then registers on the main thread, hopping there through a
 * main-looper Handler when called from another thread, so updates arrive on that looper. Loss of
 * the provider is reported through the callback's error path. reverseGeocode is a separate lookup
 * from coordinates to an address.
 */
package com.alibaba.tcms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.tcms.Callback;
import com.alibaba.tcms.util.TcmsLog;

import java.util.List;

public class LocationTracker implements LocationListener {
    private static final String TAG = "a";
    /**
     * Minimum time between updates in milliseconds; with a distance threshold of 0, movement never
     * suppresses an update.
     */
    private static final int MIN_UPDATE_INTERVAL = 5000;
    private static final int MIN_UPDATE_DISTANCE = 0;

    private Context context;
    private boolean keepUpdating = true;
    private LocationManager locationManager;
    private Callback<Location> listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public LocationTracker(Context context, boolean keepUpdating, Callback<Location> locationListener) {
        this.context = context;
        this.listener = locationListener;
        this.keepUpdating = keepUpdating;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        keepUpdating = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onSuccess(location);
        }
        if (!keepUpdating) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Asks for at most one match and returns it; an empty result or any exception gives null.
     */
    public Address reverseGeocode(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                return addressList.get(0);
            }
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        TcmsLog.info(TAG, "onStatusChanged: provider" + provider + "---status:" + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        TcmsLog.info(TAG, "onProviderEnable provideEnable "+provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (null != listener) {
            // Reports error code 1 with the provider name as the message.
            listener.onError(1, provider);
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(boolean isHighAccuracy) {
        final Criteria criteria = buildCriteria(isHighAccuracy);
        // requestLocationUpdates without a Looper argument needs a calling thread that has one, so
        // calls from worker threads are posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestUpdates(criteria);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestUpdates(criteria);
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates(Criteria criteria) {
        try {
            // Only enabled providers are considered. If none matches, provider is null and the
            // resulting exception is caught and logged, so nothing is registered.
            String provider = locationManager.getBestProvider(criteria, true);
            // A best-provider choice of gps is replaced by network.
            if ("gps".equals(provider)) {
                provider = "network";
            }
            locationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL, MIN_UPDATE_DISTANCE, this);
            TcmsLog.debug(TAG, "provider:" + provider);
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
    }

    private Criteria buildCriteria(boolean isHighAccuracy) {
        Criteria criteria = new Criteria();
        boolean enableHighAccuracy = isHighAccuracy;
        // Without high accuracy no accuracy requirement is set, and the Criteria default applies.
        if (enableHighAccuracy) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        }
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

}
