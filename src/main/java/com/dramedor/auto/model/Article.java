/*
 * A mutable, serializable bean in which each private field has a getter that returns it as stored
 * and a setter that overwrites it without checks. Counts and flags are ints that start at 0 and
 * text fields start at null. The attachment list is the only field that starts as an empty list,
 * so an instance from the no-argument constructor can be iterated before any setter runs.
 * Serialization carries the list along because ArticleAttach implements Serializable, as long as
 * the list set on it is itself serializable, as the initial ArrayList is.
 */
package com.dramedor.auto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An article of the community feeds, as the server sends it and as t_article_local_data caches it.
 */
public class Article implements Serializable {

    private String id;
    private String userId;
    private String userHeadpic;
    private String nickName;
    private String zodiacNo;
    /**
     * Held as a String, not a date type, so sorting or comparing upload times depends on the text
     * format of whatever value is set.
     */
    private String uploadTime;
    /**
     * The four counters are plain ints with no bounds: a setter accepts negative values, and
     * nothing here keeps them in step with each other or with the flags below.
     */
    private int clickCount;
    private int praiseCount;
    /**
     * The field and its getFavorityCount and setFavorityCount accessors share this spelling, which
     * differs from favoriteFlag below.
     */
    private int favorityCount;
    private int commentCount;
    private String channelId;
    private String channelSubtitle;
    private String articleCategory;
    private String categorySubtitle;
    private String title;
    private String summary;
    private String commentSummary;
    private String coverImage;
    /**
     * Longitude and latitude are Strings, so any numeric use needs parsing, and this class has no
     * fallback for null or unparsable text.
     */
    private String locationLongitude;
    private String locationLatitude;
    private String locationAddress;
    private int locationStatus;
    private String tags;
    /**
     * A plain int with no link to the other counters in this class; it reads 0 until set.
     */
    private int total;
    private int type;
    /**
     * isTop, isHot and isRed are ints rather than booleans, so callers test them against numbers;
     * each reads 0 until set.
     */
    private int isTop;
    private int isHot;
    private int isRed;
    /**
     * favoriteFlag and praiseFlag are ints as well, 0 until set; setting a flag leaves
     * favorityCount and praiseCount unchanged, so a caller that toggles one must adjust the
     * matching count itself.
     */
    private int favoriteFlag;
    private int praiseFlag;
    /**
     * Starts as an empty ArrayList, so a fresh instance never returns null from getAttachList;
     * setAttachList can still replace it with null or any other list.
     */
    private List<ArticleAttach> attachList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserHeadpic() {
        return userHeadpic;
    }

    public void setUserHeadpic(String userHeadpic) {
        this.userHeadpic = userHeadpic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getZodiacNo() {
        return zodiacNo;
    }

    public void setZodiacNo(String zodiacNo) {
        this.zodiacNo = zodiacNo;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getFavorityCount() {
        return favorityCount;
    }

    public void setFavorityCount(int favorityCount) {
        this.favorityCount = favorityCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelSubtitle() {
        return channelSubtitle;
    }

    public void setChannelSubtitle(String channelSubtitle) {
        this.channelSubtitle = channelSubtitle;
    }

    public String getArticleCategory() {
        return articleCategory;
    }

    public void setArticleCategory(String articleCategory) {
        this.articleCategory = articleCategory;
    }

    public String getCategorySubtitle() {
        return categorySubtitle;
    }

    public void setCategorySubtitle(String categorySubtitle) {
        this.categorySubtitle = categorySubtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCommentSummary() {
        return commentSummary;
    }

    public void setCommentSummary(String commentSummary) {
        this.commentSummary = commentSummary;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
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

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsRed() {
        return isRed;
    }

    public void setIsRed(int isRed) {
        this.isRed = isRed;
    }

    public int getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(int favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public int getPraiseFlag() {
        return praiseFlag;
    }

    public void setPraiseFlag(int praiseFlag) {
        this.praiseFlag = praiseFlag;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this article's
     * attachments directly.
     */
    public List<ArticleAttach> getAttachList() {
        return attachList;
    }

    /**
     * Stores the caller's list by reference: later changes to that list show up in this article,
     * and passing null makes getAttachList return null.
     */
    public void setAttachList(List<ArticleAttach> attachList) {
        this.attachList = attachList;
    }
}
