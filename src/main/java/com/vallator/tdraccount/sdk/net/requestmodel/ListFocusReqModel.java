package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * One page of the users the user follows (type 0) or of the user's fans (type 1); pageIndex starts at 1.
 */
public class ListFocusReqModel {
    private String userId;
    private String token;
    private int type;
    private int pageIndex;
    private int pageSize;

    public ListFocusReqModel(String userId, String token, int type, int pageIndex, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
