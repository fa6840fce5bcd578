/*
 * The only constructor stores the three Strings as given, nulls included; with no setters or
 * getters, the class never changes them afterward.
 */
package com.dramedor.auto.net.request;

/**
 * Body of cancelFavorite.do.
 */
public class CancelFavoriteReq {

    private String userId;
    private String token;
    private String articleId;

    public CancelFavoriteReq(String userId, String token, String articleId) {
        this.userId = userId;
        this.token = token;
        this.articleId = articleId;
    }
}
