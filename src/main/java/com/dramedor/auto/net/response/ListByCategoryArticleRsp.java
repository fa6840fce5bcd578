/*
 * Keeps total apart from items, so a caller can know the full count while holding only one page;
 * items stays null until set.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.Article;
import java.util.List;

/**
 * A page of articles of listByCategoryArticle.do, with the total count.
 */
public class ListByCategoryArticleRsp {

    private int total;
    private List<Article> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Article> getItems() {
        return items;
    }

    public void setItems(List<Article> items) {
        this.items = items;
    }
}
