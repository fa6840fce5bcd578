package com.dramedor.auto.net.request;

/**
 * Body of checkDvrFirmware.do: the camera model and firmware to check for a newer one.
 */
public class CheckDvrFirmwareReq {

    private String dvrModel;
    private String mac;
    private String dvrVersion;
    private String dvrType;
    private String verCode;
    private String freeBites;
    private String totalBites;

    public CheckDvrFirmwareReq(String dvrModel, String mac, String dvrVersion, String dvrType, String verCode, String freeBites, String totalBites) {
        this.dvrModel = dvrModel;
        this.mac = mac;
        this.dvrVersion = dvrVersion;
        this.dvrType = dvrType;
        this.verCode = verCode;
        this.freeBites = freeBites;
        this.totalBites = totalBites;
    }
}
