/*
 * Has the same fields as the praise-list body: caller id and token, a sort field and order as
 * plain strings, and a page number with its size, all fixed at construction.
 */
package com.dramedor.auto.net.request;

/**
 * Body of loadWellChosenArticle.do: a page of the well-chosen feed.
 */
public class LoadWellChosenArticleReq {

    private String userId;
    private String token;
    private String sortField;
    private String sortOrder;
    private int page;
    private int pageSize;

    public LoadWellChosenArticleReq(String userId, String token, String sortField, String sortOrder, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.page = page;
        this.pageSize = pageSize;
    }
}
