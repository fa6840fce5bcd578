package com.dramedor.auto.net.request;

/**
 * Body of listByCategoryArticle.do: a page of articles, narrowed by channel, tag or source when set.
 */
public class ListByCategoryArticleReq {

    private String userId;
    private String token;
    private String categoryId;
    private String tagId;
    private String sourceId;
    private int page;
    private int pageSize;

    public ListByCategoryArticleReq(String userId, String token, String categoryId, String tagId, String sourceId, int page, int pageSize) {
        this.userId = userId;
        this.token = token;
        this.categoryId = categoryId;
        this.tagId = tagId;
        this.sourceId = sourceId;
        this.page = page;
        this.pageSize = pageSize;
    }
}
