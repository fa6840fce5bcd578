package com.alibaba.mobileim;

/** The parameters a host passes with SdkBridge.dispatch to the screen it opens. */
public class ActionParams {
}
