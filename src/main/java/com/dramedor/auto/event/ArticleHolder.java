/*
 * Wraps one Article in a public field that can also be read and replaced through the getter and
 * setter.
 */
package com.dramedor.auto.event;

import com.dramedor.auto.model.Article;

public class ArticleHolder {

    public Article article;
    public ArticleHolder(Article article) {
        this.article = article;
    }
    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }
}
