/*
 * A mutable bean of ten private fields, each with a getter and setter that pass values through
 * unchanged; the Strings are null and the isReply int is 0 until set.
 */
package com.dramedor.auto.model;

/**
 * A comment on an article, or a reply to another user's comment.
 */
public class ArticleComment {

    private String articleId;
    private String userId;
    private String userNick;
    private String userHeadpic;
    private String zodiacNo;
    private String content;
    /**
     * Kept as text, so comparing comment times depends on its string format, since no date type is
     * involved here.
     */
    private String commentTime;
    /**
     * An int, not a boolean, and 0 until set. Nothing in the class ties it to replyUserId and
     * replyUserNick, so those can be set while isReply is 0, or left null while it is nonzero.
     */
    private int isReply;
    /**
     * The two reply fields are independent Strings, and the setter of one does not touch the
     * other.
     */
    private String replyUserId;
    private String replyUserNick;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserHeadpic() {
        return userHeadpic;
    }

    public void setUserHeadpic(String userHeadpic) {
        this.userHeadpic = userHeadpic;
    }

    public String getZodiacNo() {
        return zodiacNo;
    }

    public void setZodiacNo(String zodiacNo) {
        this.zodiacNo = zodiacNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserNick() {
        return replyUserNick;
    }

    public void setReplyUserNick(String replyUserNick) {
        this.replyUserNick = replyUserNick;
    }
}
