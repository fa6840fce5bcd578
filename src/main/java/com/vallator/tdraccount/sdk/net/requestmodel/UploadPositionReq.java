/*
 * Parameters for uploading a position: userId and token, plus longitude, latitude, address and
 * radius, all held as strings. The constructor sets all six at once, and each field has a getter
 * and setter. No value is checked or converted here, so any numeric meaning of the coordinates or
 * radius is left to whoever builds or reads the object.
 */
package com.vallator.tdraccount.sdk.net.requestmodel;

public class UploadPositionReq {
    private String userId;
    private String token;
    private String loactionLongitude;
    private String locationLatitude;
    private String loactionAddress;
    /**
     * Radius is text like the coordinates; no unit or range is enforced in this class.
     */
    private String loactionRadius;

    /**
     * Order is userId, token, longitude, latitude, address, radius; six String arguments means a
     * misordered call still compiles, for example with latitude passed first.
     */
    public UploadPositionReq(String userId, String token, String loactionLongitude, String locationLatitude, String loactionAddress, String loactionRadius) {
        this.userId = userId;
        this.token = token;
        this.loactionLongitude = loactionLongitude;
        this.locationLatitude = locationLatitude;
        this.loactionAddress = loactionAddress;
        this.loactionRadius = loactionRadius;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getLoactionRadius() {
        return loactionRadius;
    }

    public void setLoactionRadius(String loactionRadius) {
        this.loactionRadius = loactionRadius;
    }
}
