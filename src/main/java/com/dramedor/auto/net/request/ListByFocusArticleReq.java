package com.dramedor.auto.net.request;

/**
 * Body of listByFocusArticle.do: a page of articles from the users this user follows.
 */
public class ListByFocusArticleReq {

    private String userId;
    private String token;
    private int page;
    private int pageSize;

    public ListByFocusArticleReq(String userId, String token, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
    }
}
