/*
 * Pairs the favorites' total with one page of ArticleIntro items rather than full articles; items
 * stays null until the setter runs.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.ArticleIntro;
import java.util.List;

/**
 * A page of the user's favorites, with the total count.
 */
public class ListFavoriteRsp {

    private int total;
    private List<ArticleIntro> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ArticleIntro> getItems() {
        return items;
    }

    public void setItems(List<ArticleIntro> items) {
        this.items = items;
    }
}
