/*
 * A mutable bean of seven String fields, each with a getter and setter that store and return
 * values as given, so every field is null until set.
 */
package com.dramedor.auto.model;

/**
 * One view of an article, kept in t_article_clicks until it is uploaded.
 */
public class ArticleClicks {

    private String articleId;
    private String attachId;
    private String userId;
    /**
     * Stored exactly as given; this class neither reads any device value nor checks the format of
     * imei.
     */
    private String imei;
    /**
     * The coordinates are Strings that keep whatever text the caller sets, so they need parsing
     * before any numeric use.
     */
    private String locationLongitude;
    private String locationLatitude;
    /**
     * A String, not a date type, so ordering clicks by time depends on the text format chosen by
     * whoever sets it.
     */
    private String clickTime;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }
}
