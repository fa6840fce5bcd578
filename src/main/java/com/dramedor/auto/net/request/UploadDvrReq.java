/*
 * Reports a camera's product data for the caller: extra info, product id and secret, brand, type
 * and batch, all strings stored exactly as the constructor receives them.
 */
package com.dramedor.auto.net.request;

/**
 * Body of uploadDvrInfoUser.do: the camera's product info reported for the user.
 */
public class UploadDvrReq {

    private String userId;
    private String token;
    private String extraInfo;
    private String productId;
    private String productSecret;
    private String productBrand;
    private String productType;
    private String productBatch;

    /**
     * Eight string parameters in a row, so argument order matters: the compiler cannot catch two
     * swapped values.
     */
    public UploadDvrReq(String userId, String token, String extraInfo, String productId, String productSecret, String productBrand, String productType, String productBatch) {
        this.userId = userId;
        this.token = token;
        this.extraInfo = extraInfo;
        this.productId = productId;
        this.productSecret = productSecret;
        this.productBrand = productBrand;
        this.productType = productType;
        this.productBatch = productBatch;
    }
}
