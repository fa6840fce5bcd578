/*
 * Records that the caller shared an article; the constructor stores shareType as given and does
 * not check it against the four listed codes.
 */
package com.dramedor.auto.net.request;

/**
 * Body of shareArticle.do: shareType 1 WeChat session, 2 Moments, 3 QZone, 4 QQ.
 */
public class ShareArticleOutReq {

    private String userId;
    private String token;
    private String articleId;
    private int shareType;

    public ShareArticleOutReq(String userId, String token, String articleId, int shareType) {
        this.userId = userId;
        this.token = token;
        this.articleId = articleId;
        this.shareType = shareType;
    }
}
