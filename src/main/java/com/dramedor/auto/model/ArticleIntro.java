/*
 * A mutable bean of six String fields, each with a pass-through getter and setter and null until
 * set; it carries no attachments, counts or flags.
 */
package com.dramedor.auto.model;

/**
 * Short form of an article in the favorite and praise lists.
 */
public class ArticleIntro {

    private String articleId;
    private String title;
    private String coverImage;
    /**
     * The uploader's nickname as set; the class holds no user id for the uploader.
     */
    private String uploaderNick;
    private String zodiacNo;
    /**
     * Text rather than a date type, so ordering favorites by time relies on the string format that
     * is set.
     */
    private String favoriteTime;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getUploaderNick() {
        return uploaderNick;
    }

    public void setUploaderNick(String uploaderNick) {
        this.uploaderNick = uploaderNick;
    }

    public String getZodiacNo() {
        return zodiacNo;
    }

    public void setZodiacNo(String zodiacNo) {
        this.zodiacNo = zodiacNo;
    }

    public String getFavoriteTime() {
        return favoriteTime;
    }

    public void setFavoriteTime(String favoriteTime) {
        this.favoriteTime = favoriteTime;
    }
}
