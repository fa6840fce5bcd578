/*
 * A mutable bean of four Strings and one int, each with a pass-through getter and setter; the
 * Strings are null and versionsNo is 0 until set.
 */
package com.dramedor.auto.model;

/**
 * The latest released version of an app package.
 */
public class Versions {

    private String packageName;
    /**
     * An int, so it compares numerically with another version number, unlike the text in
     * versionsName; 0 is also what an unset field reads.
     */
    private int versionsNo;
    private String versionsName;
    private String url;
    private String content;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionsNo() {
        return versionsNo;
    }

    public void setVersionsNo(int versionsNo) {
        this.versionsNo = versionsNo;
    }

    public String getVersionsName() {
        return versionsName;
    }

    public void setVersionsName(String versionsName) {
        this.versionsName = versionsName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
