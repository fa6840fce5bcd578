/*
 * Asks for one page of the caller's past violation queries: user id and token plus page number and
 * page size, all fixed by the constructor.
 */
package com.dramedor.auto.net.request;

/**
 * Body of loadHistoryTrafficViolation.do.
 */
public class QueryHistoryReq {

    private String userId;
    private String token;
    private int page;
    private int pageSize;

    public QueryHistoryReq(String userId, String token, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
    }
}
