/*
 * Declares the HTTP requests the app makes: sending phone identifiers with PhoneData, uploading
 * DVR details, checking app versions and DVR firmware, and submitting user opinions. Every method
 * takes a Context and returns void, so results come back only through the supplied HttpCallback.
 */
package com.dramedor.auto.api;

import android.content.Context;

import com.dramedor.auto.net.HttpCallback;
import com.vallator.tdraccount.sdk.entity.PhoneData;

public interface ISystem {

    void loadLocalInfo(Context con, String imei, String imsi, String deviceId, PhoneData phoneData, HttpCallback callback);

    void uploadDvrMessage(Context con, String dId, String imei, String deviceModel, String hardwareVersion, String title, String imsi, String carId, String floatRepairCode, HttpCallback callback);

    void checkVersions(Context con, String app, int state, HttpCallback callback);

    void uploadOpinion(Context con, String userId, String accessToken, String deviceId, String content, int type, String contact, HttpCallback callback);

    void checkDvrFirmware(Context con, String dvrModel, String mac, String dvrVersion, String dvrType, String verCode, String freeBites, String totalBites, HttpCallback callback);
}
