package com.dramedor.auto.model;

import java.io.Serializable;

/**
 * One file of an article (image or video) by its public URL.
 */
public class ArticleAttach implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
