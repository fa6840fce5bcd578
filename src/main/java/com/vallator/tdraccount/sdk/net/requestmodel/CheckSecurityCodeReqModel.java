package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Checks the security code the phone received.
 */
public class CheckSecurityCodeReqModel {
    private String currentImei;
    private String phone;
    private String securityCode;
    private int type;

    public CheckSecurityCodeReqModel(String currentImei, String phone, String securityCode, int type) {
        this.currentImei = currentImei;
        this.phone = phone;
        this.securityCode = securityCode;
        this.type = type;
    }
}
