/*
 * Declares the vehicle query calls: querying one car, listing, adding, editing and deleting saved
 * cars, reading query history, and fetching supported organizations and car categories. Each call
 * reports its result through its HttpCallback.
 */
package com.dramedor.auto.api;

import android.content.Context;

import com.dramedor.auto.model.TrafficCarListInfo;
import com.dramedor.auto.model.TrafficQueryInfo;
import com.dramedor.auto.net.HttpCallback;

public interface IQuery {

    void requestQueryCarInfo(Context context, String userId, String accessToken, TrafficCarListInfo carSelectInfo, HttpCallback callback);

    void requestListCarInfo(Context context, String userId, String accessToken, HttpCallback callback);

    void requestAddCarInfo(Context context, String userId, String accessToken, TrafficQueryInfo carListInfo, HttpCallback callback);

    void requestDeleteCarInfo(Context context, String userId, String accessToken, String id, HttpCallback callback);

    /**
     * Editing pairs the record id with a new TrafficQueryInfo, while deleting needs only the id.
     */
    void requestModifyCarInfo(Context context, String userId, String accessToken, String id, TrafficQueryInfo carListInfo, HttpCallback callback);

    /**
     * flag and days are bare ints whose allowed values this interface does not define.
     */
    void requestHistoryCarInfo(Context context, String userId, String accessToken, int flag, int days, HttpCallback callback);

    /**
     * This call and requestListCarCategory are the only ones here that take no user id or token.
     */
    void requestSupportCarOrg(Context context, HttpCallback callback);

    void requestListCarCategory(Context context, HttpCallback callback);
}
