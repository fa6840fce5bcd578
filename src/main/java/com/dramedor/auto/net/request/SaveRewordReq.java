/*
 * Carries who rewards which article and the amount as an int; the constructor fixes all four
 * values and checks none of them.
 */
package com.dramedor.auto.net.request;

/**
 * Body of saveReward.do.
 */
public class SaveRewordReq {

    private String userId;
    private String token;
    private String articleId;
    private int amount;

    public SaveRewordReq(String userId, String token, String articleId, int amount) {
        this.userId = userId;
        this.token = token;
        this.articleId = articleId;
        this.amount = amount;
    }
}
