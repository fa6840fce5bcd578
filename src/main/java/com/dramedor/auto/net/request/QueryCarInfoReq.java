/*
 * Carries one stored car field for field so a violation query can run for it; every value is a
 * String set once by the constructor, and none is checked.
 */
package com.dramedor.auto.net.request;

/**
 * Body of queryTrafficViolation.do: the stored car to query.
 */
public class QueryCarInfoReq {

    private String userId;
    private String token;
    private String lastCarOrg;
    private String plateType;
    private String prefixPlateNumber;
    private String suffixPlateNumber;
    private String frameNo;
    private String engineNo;
    private String carorgProvince;
    private String carorgCity;
    /**
     * Identifier of the stored car; ten string parameters come before it in the constructor, so
     * two swapped adjacent arguments still compile and are sent in the wrong fields.
     */
    private String id;

    public QueryCarInfoReq(String userId, String token, String lastCarOrg, String plateType, String prefixPlateNumber, String suffixPlateNumber, String frameNo, String engineNo, String carorgProvince, String carorgCity, String id) {
        this.userId = userId;
        this.token = token;
        this.lastCarOrg = lastCarOrg;
        this.plateType = plateType;
        this.prefixPlateNumber = prefixPlateNumber;
        this.suffixPlateNumber = suffixPlateNumber;
        this.frameNo = frameNo;
        this.engineNo = engineNo;
        this.carorgProvince = carorgProvince;
        this.carorgCity = carorgCity;
        this.id = id;
    }
}
