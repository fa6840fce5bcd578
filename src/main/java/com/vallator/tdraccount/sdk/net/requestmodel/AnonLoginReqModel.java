/*
 * Parameters for an anonymous login: current IMEI, a record id, and location longitude, latitude
 * and address, all held as strings. The constructor sets all five at once, and each field also has
 * a getter and setter, so any value can be replaced after construction.
 */
package com.vallator.tdraccount.sdk.net.requestmodel;

public class AnonLoginReqModel {
    private String currentImei;
    private String currentRecordId;
    /**
     * Coordinates stay as text here; no numeric parsing or range check is done.
     */
    private String loactionLongitude;
    private String locationLatitude;
    private String loactionAddress;

    /**
     * Argument order is IMEI, record id, longitude, latitude, address; every argument is a String,
     * so swapping longitude and latitude compiles without any warning.
     */
    public AnonLoginReqModel(String currentImei, String currentRecordId, String loactionLongitude, String locationLatitude, String loactionAddress) {
        this.currentImei = currentImei;
        this.currentRecordId = currentRecordId;
        this.loactionLongitude = loactionLongitude;
        this.locationLatitude = locationLatitude;
        this.loactionAddress = loactionAddress;
    }

    public String getCurrentImei() {
        return currentImei;
    }

    public void setCurrentImei(String currentImei) {
        this.currentImei = currentImei;
    }

    public String getCurrentRecordId() {
        return currentRecordId;
    }

    public void setCurrentRecordId(String currentRecordId) {
        this.currentRecordId = currentRecordId;
    }

    public String getLoactionLongitude() {
        return loactionLongitude;
    }

    public void setLoactionLongitude(String loactionLongitude) {
        this.loactionLongitude = loactionLongitude;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getLoactionAddress() {
        return loactionAddress;
    }

    public void setLoactionAddress(String loactionAddress) {
        this.loactionAddress = loactionAddress;
    }
}
