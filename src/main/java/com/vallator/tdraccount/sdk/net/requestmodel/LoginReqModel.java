package com.vallator.tdraccount.sdk.net.requestmodel;

import com.vallator.tdraccount.sdk.entity.GrapherData;
import com.vallator.tdraccount.sdk.entity.PhoneData;

/**
 * Login with phone and password; currentImei is the device id, deviceToken the push token.
 */
public class LoginReqModel {
    private String username;
    private String password;
    private String currentImei;
    private String deviceToken;
    private GrapherData grapherData;
    private PhoneData phoneData;

    public LoginReqModel(String username, String password, String currentImei, String deviceToken, GrapherData grapherData, PhoneData phoneData) {
        this.username = username;
        this.password = password;
        this.currentImei = currentImei;
        this.deviceToken = deviceToken;
        this.grapherData = grapherData;
        this.phoneData = phoneData;
    }
}
