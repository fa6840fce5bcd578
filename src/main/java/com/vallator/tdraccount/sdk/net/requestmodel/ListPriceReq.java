package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * One page of the user's points history; pageIndex starts at 1.
 */
public class ListPriceReq {
    private String userId;
    private String token;
    private int pageIndex;
    private int pageSize;

    public ListPriceReq(String userId, String token, int pageIndex, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
