package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback.
 */
public interface IUmengRegisterCallback {
    void onRegistered(String deviceToken);
}
