package com.dramedor.auto.net.request;

/**
 * Body of listFavorite.do: a page of the user's favorites.
 */
public class ListFavoriteReq {

    private String userId;
    private String token;
    private int page;
    private int pageSize;

    public ListFavoriteReq(String userId, String token, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.page = page;
        this.pageSize = pageSize;
    }
}
