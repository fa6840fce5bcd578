package com.dramedor.auto.net.request;

/**
 * Body of listByArticleComment.do: a page of an article's comments.
 */
public class ListCommentReq {

    private String articleId;
    private int page;
    private int pageSize;

    public ListCommentReq(String articleId, int page, int pageSize) {
        this.articleId = articleId;
        this.page = page;
        this.pageSize = pageSize;
    }
}
