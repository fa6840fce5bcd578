package com.dramedor.auto.net.request;

/**
 * Body of listByUserArticle.do: a page of one author's articles (the requesting user's own when targetUserId is null).
 */
public class ListByUserArticleReq {

    private String userId;
    private String token;
    private String targetUserId;
    private String sortType;
    private int page;
    private int pageSize;

    public ListByUserArticleReq(String userId, String token, String targetUserId, String sortType, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.targetUserId = targetUserId;
        this.sortType = sortType;
        this.page = page;
        this.pageSize = pageSize;
    }
}
