/*
 * A mutable bean of nine fields, six Strings that are null until set and three ints that are 0
 * until set, each with a getter and setter that pass values through unchanged.
 */
package com.dramedor.auto.model;

/**
 * A comment (type 1) or praise (type 2) received on an own article, kept in t_receive_message.
 */
public class ReceiveMessageBean {

    /**
     * Exposed as get_id and set_id; nothing in the class assigns it, so it reads 0 until a caller
     * sets it.
     */
    private int _id;
    private String headpic;
    private String userId;
    private String nickName;
    private String publishTime;
    private String articleTitle;
    private String articleId;
    /**
     * Reads 0 until set, which is neither of the two type values named above; the setter accepts
     * any int.
     */
    private int type;
    /**
     * An int flag, 0 until set; changing it on this object writes nothing back to any stored row.
     */
    private int isRead;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
