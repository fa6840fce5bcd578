package com.dramedor.auto.model;

/**
 * One entry of an article's comment summary: the comment text and its author's name.
 */
public class ArticleCmt {

    private String cmt;
    private String user;

    public String getCmt() {
        return cmt;
    }

    public void setCmt(String cmt) {
        this.cmt = cmt;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
