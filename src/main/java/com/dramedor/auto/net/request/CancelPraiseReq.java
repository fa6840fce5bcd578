/*
 * Holds the three constructor arguments unchanged, nulls included; the class has no setters, so
 * each instance keeps its values as constructed.
 */
package com.dramedor.auto.net.request;

/**
 * Body of cancelPraise.do.
 */
public class CancelPraiseReq {

    private String userId;
    private String token;
    private String articleId;

    public CancelPraiseReq(String userId, String token, String articleId) {
        this.userId = userId;
        this.token = token;
        this.articleId = articleId;
    }
}
