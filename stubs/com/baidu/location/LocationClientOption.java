package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: holds the options LocationClient reads.
 */
public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    private boolean openGps;
    private String addrType = "";
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean cacheDisabled;
    private int priority = NetWorkFirst;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval in ms between fixes while started; below 1000 only one fix per request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
