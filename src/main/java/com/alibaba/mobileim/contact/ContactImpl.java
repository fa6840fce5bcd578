/*
 * Stores contact strings, but three ContactInfo getters read fields with other names. getNickName
 * returns the avatarUrl field, getAvatarUrl returns the signature field, and getSignature always
 * returns null.
 */
package com.alibaba.mobileim.contact;

public class ContactImpl implements ContactInfo {

    /**
     * Not part of ContactInfo; reachable only through ContactImpl and its subclasses.
     */
    private String accountId;
    private String userId;
    private String avatarUrl;
    private String signature;

    @Override
    public String getNickName() {
        return avatarUrl;
    }
    
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String getAvatarUrl() {
        return signature;
    }

    @Override
    public String getSignature() {
        return null;
    }
    
    
}
