package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * flag 1: the phone number is registered.
 */
public class CheckPhoneRspModel {
    private int flag;

    public int getFlag() {
        return flag;
    }
}
