/*
 * Pairs the total comment count with one page of ArticleComment items; the bean does no paging
 * itself and leaves items null until set.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.ArticleComment;
import java.util.List;

/**
 * A page of an article's comments, with the total count.
 */
public class ListCommentRsp {

    private int total;
    private List<ArticleComment> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ArticleComment> getItems() {
        return items;
    }

    public void setItems(List<ArticleComment> items) {
        this.items = items;
    }
}
