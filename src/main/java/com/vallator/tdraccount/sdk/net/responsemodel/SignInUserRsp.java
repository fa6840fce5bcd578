package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Sign-in reply: flag 1 signed in now with price points gained, flag 2 already signed in today.
 */
public class SignInUserRsp {
    private int flag;
    private int price;

    public int getFlag() {
        return flag;
    }

    public int getPrice() {
        return price;
    }
}
