/*
 * Holds one ArticleCategory per channel in items, with total as their count; the bean stores
 * whatever the setters receive and never checks that the two agree.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.ArticleCategory;
import java.util.List;

/**
 * The latest article cover of each channel.
 */
public class LoadCategoryArticleRsp {

    private int total;
    private List<ArticleCategory> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ArticleCategory> getItems() {
        return items;
    }

    public void setItems(List<ArticleCategory> items) {
        this.items = items;
    }
}
