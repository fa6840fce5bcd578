package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Asks whether a phone number is registered.
 */
public class CheckPhoneReqModel {
    private String phone;

    public CheckPhoneReqModel(String phone) {
        this.phone = phone;
    }
}
