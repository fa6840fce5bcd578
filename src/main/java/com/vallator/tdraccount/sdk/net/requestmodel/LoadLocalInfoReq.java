package com.vallator.tdraccount.sdk.net.requestmodel;

import com.vallator.tdraccount.sdk.entity.PhoneData;

/**
 * App server request for the start-up configuration (loadLocalInfo.do), sent with the device id and phone data.
 */
public class LoadLocalInfoReq {
    private String userId;
    private String token;
    private String currentImei;
    private PhoneData phoneData;

    public LoadLocalInfoReq(String userId, String token, String currentImei, PhoneData phoneData) {
        this.userId = userId;
        this.token = token;
        this.currentImei = currentImei;
        this.phoneData = phoneData;
    }
}
