package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * flag 1: the user has signed in today.
 */
public class LoadSignInfoUserRsp {
    private int flag;

    public int getFlag() {
        return flag;
    }
}
