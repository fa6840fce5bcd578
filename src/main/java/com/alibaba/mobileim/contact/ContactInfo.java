/*
 * Read-only contact view: user id, nickname, avatar URL and signature.
 */
package com.alibaba.mobileim.contact;

public interface ContactInfo {
    public String getUserId();

    public String getNickName();

    public String getAvatarUrl();

    public String getSignature();

}
