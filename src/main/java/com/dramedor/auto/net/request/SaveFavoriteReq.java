package com.dramedor.auto.net.request;

/**
 * Body of saveFavorite.do and savePraise.do: who marks which article.
 */
public class SaveFavoriteReq {

    private String userId;
    private String token;
    private String articleId;

    public SaveFavoriteReq(String userId, String token, String articleId) {
        this.userId = userId;
        this.token = token;
        this.articleId = articleId;
    }
}
