package com.alibaba.sdk.android.oss_android_sdk;

/**
 * The field in this class are configuration while building the SDK
 */
public final class SdkBuildConfig {

    /**
     * Build-time constants. DEBUG is false and BUILD_TYPE is release, so debug-only paths are off.
     */
    public static final String PACKAGE_NAME = "com.alibaba.sdk.android.oss_android_sdk";

    /**
     * An empty string means no product flavor.
     */
    public static final String FLAVOR = "";
	
    public static final String VERSION_NAME = "2.2.0";

    public static final int VERSION_CODE = 23;
	
    public static final String BUILD_TYPE = "release";
	
    public static final boolean DEBUG = false;
	
}
