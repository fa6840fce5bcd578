/*
 * Bundles the values for a car query or add request: the user id and token, a plate number split
 * into a prefix and a suffix, the frame and engine numbers, the plate type, a record id, and three
 * carorg fields for an organisation and its province and city. The constructor sets all eleven
 * values together, and each can be read or replaced through its getter and setter.
 */
package com.dramedor.auto.net.request;

public class QueryAddCarReq {
    private String userId ;
    /**
     * userId and token are taken straight from the constructor without any check and stay together
     * in each instance.
     */
    private String token ;
    /**
     * The plate number is kept in two parts, and this class never joins them.
     */
    private String prefixPlateNumber ;
    private String suffixPlateNumber ;
    private String frameNo ;
    private String engineNo ;
    private String plateType ;
    private String id ;
    private String lastCarOrg ;
    private String carorgProvince ;
    private String carorgCity ;

    /**
     * All eleven parameters are Strings, so swapping two arguments still compiles. Pass them in
     * the declared order, for example prefixPlateNumber before suffixPlateNumber and frameNo
     * before engineNo.
     */
    public QueryAddCarReq(String userId, String token, String prefixPlateNumber, String suffixPlateNumber, String frameNo, String engineNo, String plateType, String id, String lastCarOrg, String carorgProvince, String carorgCity)
    {
        this.userId = userId;
        this.token = token;
        this.prefixPlateNumber = prefixPlateNumber;
        this.suffixPlateNumber = suffixPlateNumber;
        this.frameNo = frameNo;
        this.engineNo = engineNo;
        this.plateType = plateType;
        this.id = id;
        this.lastCarOrg = lastCarOrg;
        this.carorgProvince = carorgProvince;
        this.carorgCity = carorgCity;
    }

    public String getCarorgProvince() {
        return carorgProvince;
    }

    public void setCarorgProvince(String carorgProvince) {
        this.carorgProvince = carorgProvince;
    }

    public String getCarorgCity() {
        return carorgCity;
    }

    public void setCarorgCity(String carorgCity) {
        this.carorgCity = carorgCity;
    }

    public String getLastCarOrg() {
        return lastCarOrg;
    }

    public void setLastCarOrg(String lastCarOrg) {
        this.lastCarOrg = lastCarOrg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPrefixPlateNumber() {
        return prefixPlateNumber;
    }

    public void setPrefixPlateNumber(String prefixPlateNumber) {
        this.prefixPlateNumber = prefixPlateNumber;
    }

    public String getSuffixPlateNumber() {
        return suffixPlateNumber;
    }

    public void setSuffixPlateNumber(String suffixPlateNumber) {
        this.suffixPlateNumber = suffixPlateNumber;
    }

    public String getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(String frameNo) {
        this.frameNo = frameNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }
}
