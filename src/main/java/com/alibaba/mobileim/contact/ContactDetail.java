/*
 * Adds full and short names to ContactImpl.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.lib.model.contact.Contact;

public class ContactDetail extends ContactImpl {
    private String fullName;
    private String shortName;

    public ContactDetail() {
    }

    public ContactDetail(String userId, String signature) {
        setUserId(userId);
        setSignature(signature);
    }

    /**
     * Copies a Contact crosswise into ContactImpl's fields, which its getters read crosswise too.
     * As a result, getAvatarUrl() and getNickName() here return the source contact's avatar URL
     * and nickname.
     */
    public ContactDetail(Contact contact) {
        this.fullName = contact.getFullName();
        this.shortName = contact.getShortName();
        setUserId(contact.getUserId());
        setSignature(contact.getAvatarUrl());
        setAvatarUrl(contact.getNickName());
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }
}
