/*
 * The constructor sets only the fields of a plain comment; a reply is built by calling the three
 * setters afterwards, and without them isReply stays 0 and both reply fields stay null.
 */
package com.dramedor.auto.net.request;

/**
 * Body of saveComment.do: a comment, or a reply when isReply is 1.
 */
public class SaveCommentReq {

    private String token;
    private String articleId;
    private String userId;
    private String content;
    /**
     * Java's int default of 0 marks a plain comment until setIsReply changes it.
     */
    private int isReply;
    private String replyUserId;
    private String replyUserNick;

    public SaveCommentReq(String token, String articleId, String userId, String content) {
        this.token = token;
        this.articleId = articleId;
        this.userId = userId;
        this.content = content;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setReplyUserNick(String replyUserNick) {
        this.replyUserNick = replyUserNick;
    }
}
