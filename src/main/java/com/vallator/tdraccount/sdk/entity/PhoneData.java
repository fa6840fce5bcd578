/*
 * Mutable bean describing the running app and handset: app version number and name, brand, model
 * version, OS version and a free-form info string. Every settable field starts null after the
 * no-argument constructor and is read and written through its own getter and setter.
 */
package com.vallator.tdraccount.sdk.entity;

public class PhoneData {

    private String appVersionNo;
    private String appVersionName;
    private String phoneBrand;
    private String phoneVersion;
    private String phoneOSVersion;
    /**
     * Fixed to "android" at construction and has no setter, so every instance reports the same OS
     * name.
     */
    private final String phoneOS = "android";
    private String phoneInfo;


    /**
     * Leaves every settable field null; callers must fill them through the setters before the
     * values mean anything.
     */
    public PhoneData() {
    }

    public String getAppVersionNo() {
        return appVersionNo;
    }

    public void setAppVersionNo(String appVersionNo) {
        this.appVersionNo = appVersionNo;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public String getPhoneOSVersion() {
        return phoneOSVersion;
    }

    public void setPhoneOSVersion(String phoneOSVersion) {
        this.phoneOSVersion = phoneOSVersion;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public String getPhoneOS() {
        return phoneOS;
    }
}
