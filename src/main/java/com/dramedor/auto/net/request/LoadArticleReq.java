package com.dramedor.auto.net.request;

/**
 * Body of loadArticle.do: the article, and the reader whose praise and favorite flags come with it.
 */
public class LoadArticleReq {

    private String articleId;
    private String userId;
    private String token;

    public LoadArticleReq(String articleId, String userId, String token) {
        this.articleId = articleId;
        this.userId = userId;
        this.token = token;
    }
}
