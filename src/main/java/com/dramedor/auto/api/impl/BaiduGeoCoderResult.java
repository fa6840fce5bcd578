/*
 * Wraps a GeoCoder for forward lookups (city plus address to coordinates) and reverse lookups
 * (coordinates to address). Each answer is published on the default EventBus as a MapPointHolder
 * instead of being returned. Both lookup methods attach the same shared listener before issuing
 * the query, and after destroyGeoCoder both return without doing anything. Status 0 carries the
 * location and address; status 1 carries null and an empty address.
 */
package com.dramedor.auto.api.impl;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dramedor.auto.event.MapPointHolder;

import org.greenrobot.eventbus.EventBus;

public class BaiduGeoCoderResult {

    GeoCoder mGeoCoder;
    Context mContext;

    /**
     * The GeoCoder is created right away, so lookups work immediately after construction and keep
     * working until destroyGeoCoder is called.
     */
    public BaiduGeoCoderResult(Context context) {
        mContext = context;
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        mGeoCoder = GeoCoder.newInstance();
    }

    /**
     * The floats are widened to double for LatLng; the answer arrives later through
     * listener.onGetReverseGeoCodeResult, not as a return value.
     */
    public void getAddress(float latitude, float longitude) {
        if (mGeoCoder == null) {
            return;
        }
        mGeoCoder.setOnGetGeoCodeResultListener(listener);

        LatLng cenpt = new LatLng(latitude, longitude);
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
    }

    public void getLatLon(String city, String address) {
        if (mGeoCoder == null) {
            return;
        }
        mGeoCoder.setOnGetGeoCodeResultListener(listener);
        mGeoCoder.geocode(new GeoCodeOption().city(city).address(address));
    }

    /**
     * Releases the GeoCoder and nulls the field, so later getAddress or getLatLon calls return
     * early instead of using a destroyed instance.
     */
    public void destroyGeoCoder() {
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        mGeoCoder = null;
    }

    /**
     * A null result and any error code other than NO_ERROR are handled the same way in both
     * callbacks: each posts status 1.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                EventBus.getDefault().post(new MapPointHolder(0, result.getLocation(), result.getAddress()));
            } else {
                EventBus.getDefault().post(new MapPointHolder(1, null, ""));
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                EventBus.getDefault().post(new MapPointHolder(1, null, ""));
                return;
            }
            EventBus.getDefault().post(new MapPointHolder(0, result.getLocation(), result.getAddress()));
        }
    };
}
