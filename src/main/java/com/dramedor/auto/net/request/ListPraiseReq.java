/*
 * Holds the praise-list query as fields fixed by the constructor: the caller's id and token, a
 * sort field and order passed through as plain strings, and the page number with its size.
 */
package com.dramedor.auto.net.request;

/**
 * Body of listPraise.do: a page of the articles the user praised.
 */
public class ListPraiseReq {

    private String userId;
    private String token;
    private String sortField;
    private String sortOrder;
    private int page;
    private int pageSize;

    public ListPraiseReq(String userId, String token, String sortField, String sortOrder, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.page = page;
        this.pageSize = pageSize;
    }
}
