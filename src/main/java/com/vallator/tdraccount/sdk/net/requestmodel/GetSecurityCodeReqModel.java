package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Asks for a security code to be sent to the phone.
 */
public class GetSecurityCodeReqModel {
    private String phone;
    private String currentImei;
    private int type;

    public GetSecurityCodeReqModel(String phone, String currentImei, int type) {
        this.phone = phone;
        this.currentImei = currentImei;
        this.type = type;
    }
}
