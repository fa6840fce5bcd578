/*
 * All three values come only through the constructor and are stored as given; nothing in the class
 * alters them afterward.
 */
package com.dramedor.auto.net.request;

/**
 * Body of deleteArticle.do.
 */
public class DeleteArticleReq {

    private String userId;
    private String token;
    private String articleId;

    public DeleteArticleReq(String userId, String token, String articleId) {
        this.userId = userId;
        this.token = token;
        this.articleId = articleId;
    }
}
